/*
 * Base for Google Maps info-window adapters that hand a built view to a MapWrapperLayout rather
 * than returning it to the map. A subclass fills infoView and then calls getInfoWindow here, which
 * registers the marker and view with the wrapper. Both adapter methods here return null.
 * addViewTouchListener wires a child view so that a confirmed click reports the view's tag through
 * the callback.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public abstract class InfoWindowAdapterBase implements GoogleMap.InfoWindowAdapter
{
    protected MapWrapperLayout mapWrapper;
    protected Context context;
    protected ICallback callback;
    protected View infoView;

    public InfoWindowAdapterBase()
    {

    }

    public InfoWindowAdapterBase(Context ctx, ICallback callback, MapWrapperLayout mapWrapper)
    {
        this.callback = callback;
        this.context = ctx;
        this.mapWrapper = mapWrapper;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // Both must be set; the no-argument constructor leaves mapWrapper null, so nothing is
        // registered in that case.
        if (mapWrapper != null && infoView != null)
        {
            mapWrapper.setMarkerWithInfoWindow(marker, infoView);
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        return null;
    }

    protected void addViewTouchListener(View v, Marker marker, Drawable btnPressed, Drawable btnNormal)
    {
        OnInfoWindowElemTouchListener viewActionListener = new OnInfoWindowElemTouchListener(v, btnNormal, btnPressed)
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker)
            {
                if (callback != null)
                {
                    // A non-null tag must be Serializable or this cast throws ClassCastException;
                    // an untagged view reports null.
                    callback.callback(null, v.getTag() != null ? (Serializable) v.getTag() : null);
                }
            }
        };

        // The empty click listener makes the view clickable, while the touch listener handles the
        // press.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        viewActionListener.setMarker(marker);
        v.setOnTouchListener(viewActionListener);
    }
}
