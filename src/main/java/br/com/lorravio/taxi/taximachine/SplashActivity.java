/*
 * Picks the first screen at launch from the saved taxi setup: the login screen when not logged in,
 * the vehicle screen when the vehicle is not confirmed, otherwise the main screen.
 */
package br.com.lorravio.taxi.taximachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.SetTaxiActivity;
import br.com.lorravio.taxi.taximachine.util.EnderecoUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

public class SplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs before any routing, so it happens on every launch whatever screen follows.
		EnderecoUtil.setListaUFs(getApplicationContext());

		TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
		Intent it;
		if (!taxiObj.getLogado()) {
			it = new Intent(this, LoginTaxistaActivity.class);
		} else if (!Util.getSafeBoolean(taxiObj.getVeiculoConfirmado())) {
			// taxistaLoginID nao e persistido; o SetTaxiActivity le dele o id do taxista
			if (Util.ehVazio(taxiObj.getTaxistaLoginID())) {
				taxiObj.setTaxistaLoginID(taxiObj.getTaxistaID());
			}
			it = new Intent(this, SetTaxiActivity.class);
		} else {
			it = new Intent(this, MainTaxistaActivity.class);
		}
		startActivity(it);
		// Finishing removes the splash from the back stack, so back on the chosen screen does not
		// return here.
		finish();
	}
}
