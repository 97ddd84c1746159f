/*
 * Shows an about screen with the app version and the stored last-attempt and
 * last-successful-attempt texts from UltimaPosicaoSetupObj. A back button only finishes the
 * activity. inicializarView runs once from onCreate after the layout is set.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.BaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class SobreTaxistaActivity extends BaseFragmentActivity {
    private TextView txtVersion,txtHeader,txtUltimaTentativa,txtUltimaTentativaOk;
    private Button btnBackHeader;
    private UltimaPosicaoSetupObj objSetup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobre_taxista);
		inicializarView();
	}
	
	
	private void inicializarView() {
   	    objSetup = UltimaPosicaoSetupObj.carregar(getApplicationContext());
   	    txtUltimaTentativa = (TextView) findViewById(R.id.txtUltimaTentativa);
   	    txtUltimaTentativaOk = (TextView) findViewById(R.id.txtUltimaTentativaOk);
   	    // An empty stored value leaves the layout's default text in place.
   	    if(!Util.ehVazio(objSetup.getUltima_tentativa())){
		    txtUltimaTentativa.setText(objSetup.getUltima_tentativa());
   	    }
   	    if(!Util.ehVazio(objSetup.getUltima_tentativa_ok())){
		    txtUltimaTentativaOk.setText(objSetup.getUltima_tentativa_ok());
	    }
   	    txtVersion = (TextView) findViewById(R.id.txtVersao);
   	    txtVersion.setText(getAppVersion());
	    txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.sobre);
		// Only the back button is used in this header.
		Button btnContinueHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.GONE);
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				finish();  
			}  
		});

		
	}
	
    /**
     * Joins the versao string, a space and the package's versionName, so a label "V" and version
     * "2.1" give "V 2.1". If the package lookup fails, it returns an empty string.
     */
    private String getAppVersion() {
    	String version = "";
        try {
	        PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
	        version =  getResources().getString(R.string.versao) + " " + pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return version;
	}
    
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}


}
