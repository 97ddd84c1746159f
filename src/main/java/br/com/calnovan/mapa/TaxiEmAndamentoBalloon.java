/*
 * Builds a custom info window per marker by inflating a layout, filling the title and snippet from
 * the marker and wiring a detail button that reports clicks through the callback.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.android.gms.maps.model.Marker;

public class TaxiEmAndamentoBalloon extends InfoWindowAdapterBase
{
    public TaxiEmAndamentoBalloon(Context ctx, ICallback callback, MapWrapperLayout mapWrapper)
    {
        super(ctx, callback, mapWrapper);
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // When Util.ehVazio is true for the title, no view is built and null is returned.
        if (!Util.ehVazio(marker.getTitle()))
        {
            // A new view is inflated on every call and replaces infoView, so the field holds the
            // latest window.
            infoView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.taxi_emandamento_balloon_overlay, null);

            TextView txtTitulo = (TextView) infoView.findViewById(R.id.balloon_item_title);
            txtTitulo.setText(marker.getTitle());

            TextView txtSnippet = (TextView) infoView.findViewById(R.id.balloon_item_snippet);
            txtSnippet.setText(marker.getSnippet());

            ImageButton btnAcao = (ImageButton) infoView.findViewById(R.id.btnDetalhe);
            // Both drawables are null, so no pressed or normal images are supplied.
            addViewTouchListener(btnAcao, marker, null, null);

            // Called only after infoView is filled, so the base class registers this finished view
            // with the wrapper.
            super.getInfoWindow(marker);

            return infoView;
        }
        return null;
    }
}
