/*
 * Wraps a map and forwards touches to a marker's info window so views inside it can react. init
 * supplies the map and a vertical gap. setMarkerWithInfoWindow names the marker and its window.
 * dispatchTouchEvent uses all three to shift each touch into the window's own coordinates. Until
 * all three are set, touches take only the normal layout path.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Envolve o mapa e repassa à janela de informação do marcador os toques que caem sobre ela,
 * para que seus botões recebam cliques.
 */
public class MapWrapperLayout extends RelativeLayout
{
    private GoogleMap map;
    /**
     * Gap in pixels between the marker's screen point and the bottom edge of its info window.
     */
    private int bottomOffsetPixels;
    /**
     * Both stay null until setMarkerWithInfoWindow runs, and passing null for either turns
     * forwarding off again.
     */
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context)
    {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void init(GoogleMap map, int bottomOffsetPixels)
    {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow)
    {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean ret = false;
        if (map != null && marker != null && infoWindow != null)
        {
            // A janela fica centrada acima do marcador
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            // Works on a copy so the original coordinates stay intact for
            // super.dispatchTouchEvent.
            MotionEvent copyEv = MotionEvent.obtain(ev);
            // Moves the origin to the window's top-left. With the marker at (300,500), a 200x100
            // window and a gap of 20, the window spans x 200..400 and y 380..480, so a touch at
            // (250,430) arrives as (50,50).
            copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2), -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            ret = infoWindow.dispatchTouchEvent(copyEv);
            // The copy came from obtain, so it goes back to the pool once the window has seen it.
            copyEv.recycle();
        }
        // The map and layout get the original event only when the info window did not consume it.
        return ret || super.dispatchTouchEvent(ev);
    }

    public static int getPixelsFromDp(Context ctx, float dp)
    {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so positive results round: 11dp at density 1.5 gives 16.5,
        // plus 0.5 is 17.0, so 17 pixels.
        return (int) (dp * scale + 0.5f);
    }
}
