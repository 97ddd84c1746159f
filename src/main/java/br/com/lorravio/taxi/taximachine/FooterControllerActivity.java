/*
 * Abstract base activity that wires a shared footer bar: a busy/free toggle for the taxi, a
 * settings icon and a main button, each also given ManagerUtil's sound touch listener. onCreate
 * calls setContentView() and then inicializarView(), so a subclass must set its layout in that
 * hook before views are looked up by id. Subclasses react through hooks such as mudarStatusTaxi
 * and doMainButtonPressed, which do nothing here. After the tab bar image is first laid out,
 * onGlobalLayout derives the footer buttons' padding from the bar's measured size and pads the map
 * layout so it ends near the bar.
 */
package br.com.lorravio.taxi.taximachine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;

public abstract class FooterControllerActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Last state passed to setMainButton.
	 */
	protected StatusMainButtonEnum statusMainButton;
	protected ViewGroup	mapRelativeLayout;

	protected ToggleButton tbStatusTaxi;
	/**
	 * True while the status-change confirmation dialog is open; both dialog buttons reset it to
	 * false.
	 */
	protected boolean confirmandoMudancaStatus = false;

	protected TextView txtMainButton;
	protected ImageView imgConfig;
	protected ImageView imgMainButton;
	protected ImageView imgTabbar;
	/**
	 * Set after the first layout pass computes the paddings, so later global layout callbacks do
	 * nothing.
	 */
	protected boolean hitted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Order matters: the layout must exist before inicializarView looks up views by id.
		setContentView();
		
		inicializarView();
		
	}

	protected void onResume() {
		super.onResume();
		
        if ( loggedOut ) {
     
        }
	
	}
	
	protected void mudarStatusTaxi(boolean ocupado) {
		
	}

	
	protected void inicializarView() {
		
		mapRelativeLayout = (ViewGroup)findViewById(R.id.map_relative_layout);
		
		tbStatusTaxi = (ToggleButton)findViewById(R.id.tgButton);
		// Each footer view is optional; if a layout lacks one, its listeners are simply not
		// attached.
		if ( tbStatusTaxi != null ) {
			tbStatusTaxi.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			
			tbStatusTaxi.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click has already flipped the toggle, so this is the requested state,
					// captured for both dialog buttons.
					final boolean checked = tbStatusTaxi.isChecked();
	            	ConfiguracaoTaxistaSetupObj conf = ConfiguracaoTaxistaSetupObj.carregar(v.getContext());
	            	// If the driver settings do not ask for confirmation, the change is applied at
	            	// once.
	            	if ( !conf.isConfirma_mudanca_status_taxi() ) {
	            		mudarStatusTaxi(checked);
	            	}
	            	else {
		            	AlertDialog.Builder builder = new AlertDialog.Builder(FooterControllerActivity.this);
		            	
		            	builder.setTitle(R.string.confirmarMudancaStatus);
		            	builder.setIcon(android.R.drawable.ic_dialog_alert);
		            	if ( checked )
		            		builder.setMessage(R.string.confirmaMudancaStatusParaOcupado);
		            	else
		            		builder.setMessage(R.string.confirmaMudancaStatusParaLivre);
		            	
		            	builder.setCancelable(false);
		            	builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int id) {
		            			confirmandoMudancaStatus = false;
		            			mudarStatusTaxi(checked);
		            		}
		            	});
		            	
		            	builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int id) {
		            			confirmandoMudancaStatus = false;
		            			// Declining puts the toggle back to the state it had before the
		            			// click.
		            			tbStatusTaxi.setChecked(!checked);
		            		}
		            	});
		            	
		            	confirmandoMudancaStatus = true;
		            	builder.show();
	            	}
				}
			});
		}

		txtMainButton = (TextView)findViewById(R.id.txtMainButton);
		imgConfig = (ImageView)findViewById(R.id.imgConfig);
		if ( imgConfig != null ) {
			imgConfig.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

			imgConfig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doConfigPressed();
				}
			});
		}
		
		imgMainButton = (ImageView)findViewById(R.id.imgMainBotao);
		if ( imgMainButton != null ) {
			imgMainButton.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			imgMainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doMainButtonPressed();
				}
			});
		}

		imgTabbar = (ImageView)findViewById(R.id.imgTabbar);
		if ( imgTabbar != null ) {
			// The listener stays registered; the hitted flag makes later calls no-ops.
			imgTabbar.getViewTreeObserver().addOnGlobalLayoutListener(this);
			
		}
	}

	
	/**
	 * Records the status, and when the main button exists, shows the status's drawable and text.
	 */
	protected void setMainButton(StatusMainButtonEnum status) {
		
		this.statusMainButton = status;
		
		if ( imgMainButton != null ) {
			
			imgMainButton.setImageResource(status.getDrawable(this));
			txtMainButton.setText(status.getText(this));
		}
	}
	
	protected void doConfigPressed() {
		
		
		// CLEAR_TOP makes an existing settings activity in the back stack come forward with the
		// activities above it cleared.
		Intent it = new Intent(this, ConfiguracaoTaxistaActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	protected void doHistoricoPressed() {
	
	}

	protected void doFavoritosPressed() {
	
	}

	protected void doCalculadoraPressed() {
	
	}

	protected void doMainButtonPressed() {
		
	}

	/**
	 * Hook called first in onCreate; subclasses override it to set their layout.
	 */
	protected void setContentView() {
		
	}

	@Override
	public void onGlobalLayout() {
		
		// Assumes imgConfig and imgMainButton exist whenever imgTabbar does, as they are read here
		// without null checks.
		if ( !hitted ) {
			int heightTabbar = imgTabbar.getHeight();
			int widthTabbar = imgTabbar.getWidth();
			
			int heightConfig = imgConfig.getHeight();
			int widthConfig = imgConfig.getWidth();

			int heightMainBtn = imgMainButton.getHeight();

			// The main button takes 22.5% of the bar width and the rest is split into two side
			// areas, e.g. width 1000 gives 225 and (1000-225)/2 = 387.
			int larguraMainButton = (int)(widthTabbar * 0.225f);

			int larguraUtilBotoes = (widthTabbar - larguraMainButton)/2;
			// The usable height for the side buttons is about 44.6% of the bar height, e.g. 184
			// gives 82.
			int alturaUtilBotoes = (int)( heightTabbar * 0.4456522f );

			// E.g. bar height 184 and main button height 140 give 88 - 56 = 32 top padding; a
			// negative result is clamped to 0.
			int padSuperiorMainButton = (int)((heightTabbar * 0.47826087f)-((float)heightMainBtn/140f)*56f );
			if ( padSuperiorMainButton < 0 )
				padSuperiorMainButton = 0;

			// Splits one side area into three gaps around two button widths, e.g. (387 - 2*100)/3
			// = 62.
			int padLateralBotoes = (larguraUtilBotoes - (widthConfig*2))/3;
			// Centres the settings icon vertically in the usable height, e.g. (82 - 60)/2 = 11.
			int padInferiorBotoes = (alturaUtilBotoes - heightConfig)/2;

			imgConfig.setPadding(padLateralBotoes, 0 , 0, padInferiorBotoes );
			imgMainButton.setPadding(0, padSuperiorMainButton, 0, 0);
			
			if ( mapRelativeLayout != null ){
				// The map's bottom padding is the bar height minus 60% of the main button height,
				// e.g. 184 - 84 = 100.
				mapRelativeLayout.setPadding(0, 0, 0, imgTabbar.getHeight()-(int)(imgMainButton.getHeight()*.6f));
			}
			hitted = true;
		}
	}
	
}
