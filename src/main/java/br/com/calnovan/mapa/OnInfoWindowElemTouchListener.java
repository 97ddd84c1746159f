/*
 * Turns touches on a view drawn inside a marker's info window into a visible press and a delayed
 * click. A down inside the view sets the pressed background. An up inside schedules
 * confirmClickRunnable after 150 ms. A cancel, or any touch outside, restores the normal
 * background and drops that confirmation; the runnable fires onClickConfirmed only if the press is
 * still active.
 */
package br.com.calnovan.mapa;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Trata o toque num elemento da janela de informação (que é desenhada como imagem):
 * troca o fundo enquanto pressionado e confirma o clique ao soltar dentro do elemento.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener
{
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    /**
     * Bound to the looper of the thread that builds the listener, so the delayed confirmation runs
     * on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * May be null; backgrounds still change, but no redraw is asked for.
     */
    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed)
    {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker)
    {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Bounds are inclusive, so a touch exactly on the right or bottom edge still counts as
        // inside.
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight())
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        }
        else
        {
            endPress();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    private void startPress()
    {
        if (!pressed)
        {
            pressed = true;
            // A new press cancels a confirmation still pending from an earlier release.
            handler.removeCallbacks(confirmClickRunnable);
            setFundo(bgDrawablePressed);
        }
    }

    private boolean endPress()
    {
        if (pressed)
        {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            setFundo(bgDrawableNormal);
            return true;
        }
        return false;
    }

    // A janela é uma imagem: só é redesenhada quando o fundo muda
    @SuppressWarnings("deprecation")
    private void setFundo(Drawable fundo)
    {
        if (fundo != null)
        {
            view.setBackgroundDrawable(fundo);
            if (marker != null)
            {
                marker.showInfoWindow();
            }
        }
    }

    private final Runnable confirmClickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (endPress())
            {
                onClickConfirmed(view, marker);
            }
        }
    };

    protected abstract void onClickConfirmed(View v, Marker marker);
}
