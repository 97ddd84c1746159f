/*
 * Lets the driver give a face photo for the signup and keeps it as JPEG bytes in the shared
 * CadTaxiObj instance. On start it shows bytes already held there. When only a photo id is held,
 * it fetches the image through ObterFotoService, and the service callback stores and shows the
 * returned bytes. A camera shot (request 1) or a gallery pick (request 2) replaces the photo in
 * onActivityResult. The continue button appears only while bytes are held, and it leaves the same
 * way as the back button and the back key.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.CadastroBaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.ObterFotoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.ObterFotoService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ImageUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.InputStream;
import java.io.Serializable;

public class CadFotoActivity extends CadastroBaseFragmentActivity implements OnClickListener {
	private ScrollView sc;
	private Button btnContinuar, btnBackHeader, btnTirarFoto, btnEscolherFoto;
	private TextView txtHeader;
	
	private ImageView imFoto;
	private CadTaxiObj objInterface;
	private Handler handler;
	/**
	 * Created once in inicializarView and used by carregarTela to fetch a photo that is held only
	 * by id.
	 */
	private ObterFotoService service;
	private ConfiguracaoTaxistaSetupObj confObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foto_taxista);

		objInterface = CadTaxiObj.getInstance();
		confObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		handler = new Handler();
		
		// inicializarView must come first, because carregarTela uses imFoto, sc, btnContinuar and
		// service, and all of them are set only there.
		inicializarView();
		carregarTela();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The fetch's progress display is hidden when the screen pauses, so it is not left up
		// while another screen is in front.
		if (service != null) {
			service.hideProgress();
		}
	}	
	
	private void carregarTela() {
		// Bytes already held take precedence over the id, so a photo taken here is not replaced by
		// the server copy when the screen is opened again.
		if (objInterface.getFoto() != null) {
			imFoto.setImageBitmap(Util.getBitmapFromBlob(objInterface.getFoto()));
			imFoto.setVisibility(View.VISIBLE);
		} else if (! Util.ehVazio(objInterface.getFotoRostoID())) {
			ObterFotoObj obj = new ObterFotoObj();
			ConfiguracaoObj configObj = ConfiguracaoObj.carregar(this);
			// The request carries the device's server registration id as user_id and the stored
			// face photo id; the reply arrives in the callback built in inicializarView.
			obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
			obj.setId(objInterface.getFotoRostoID());
			service.enviar(obj);
		}
		refreshBotaoContinuar();
	}
	
	private void refreshBotaoContinuar() {
		// Continue is shown only when photo bytes are held, so an empty or failed fetch leaves it
		// hidden.
		btnContinuar.setVisibility(objInterface.getFoto() != null ? View.VISIBLE : View.GONE);
		
		// Posted rather than run at once, so the scroll happens on a later pass of the main loop,
		// after the visibility changes above.
		handler.post(new Runnable() {
			@Override
			public void run() {
				sc.scrollTo(0, sc.getBottom());
			}
		});
		
	}
	
	private void inicializarView() {
		if (service == null) {
			service = new ObterFotoService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					// Posted through handler, which was created in onCreate on the main thread, so
					// the view updates below run on that thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							boolean erro = true;
							if (Util.ehVazio(msgErro) && resposta != null) {
								ObterFotoObj obj = (ObterFotoObj) resposta;
								if (obj.getImageBytes() != null) {
									objInterface.setFoto(obj.getImageBytes());
									imFoto.setImageBitmap(Util.getBitmapFromBlob(obj.getImageBytes()));
									imFoto.setVisibility(View.VISIBLE);									
									erro = false;
								}
							}
							// A reply with no error text but also no image bytes shows nothing;
							// the warning appears only when the service gave a message.
							if (erro && ! Util.ehVazio(msgErro)) { 								
								Util.showMessageAviso(CadFotoActivity.this,msgErro);
							}
							refreshBotaoContinuar();
						}
					});
				}
			});
		}
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.fotoRosto);
		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);

		btnContinuar = (Button) findViewById(R.id.btnContinuar);
		btnContinuar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue reuses the back button's click, so both leave through goBack.
				handler.post(new Runnable() {
					@Override
					public void run() {
						btnBackHeader.performClick();
					}
				});
			}
		});
		sc = (ScrollView) findViewById(R.id.scView);
		
		btnTirarFoto = (Button) findViewById(R.id.btnTirarFoto);
		btnTirarFoto.setOnClickListener(this);

		btnEscolherFoto = (Button) findViewById(R.id.btnEscolherFoto);
		btnEscolherFoto.setOnClickListener(this);

		imFoto = (ImageView) findViewById(R.id.imgFoto);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the camera and request 2 the gallery, matching onClick; a canceled result
		// or null data changes nothing but still refreshes the button below.
		if (data != null && resultCode == RESULT_OK) {
			if (requestCode == 1) {
				try {
					Bundle bundle = data.getExtras();
					if (bundle == null) return;
					// Without an output location, the camera app returns a small bitmap in the
					// "data" extra.
					Bitmap bm = (Bitmap) bundle.get("data");
					
					imFoto.setImageBitmap(bm);
					imFoto.setVisibility(View.VISIBLE);
					// Clearing the id together with storing new bytes means the photo held is the
					// one just taken, not the server one.
					objInterface.setFotoRostoID(null);
					objInterface.setFoto(Util.getJpegBytes(bm));
				} catch (Exception e) {
				}
			} else if (requestCode == 2) {
				Uri photoUri = data.getData();
				if (photoUri != null) {
					try (InputStream iStream = getContentResolver().openInputStream(photoUri)) {
						// The stream is closed by try-with-resources; 800 by 800 is the size
						// passed to the decoder.
						Bitmap bm = ImageUtil.decodeSampledBitmapFromResourceMemOpt(iStream, 800, 800);
						
						imFoto.setImageBitmap(bm);
						imFoto.setVisibility(View.VISIBLE);
						objInterface.setFotoRostoID(null);
						objInterface.setFoto(Util.getJpegBytes(bm));
					} catch (Exception e) {
					}
				}
			}
		}
		refreshBotaoContinuar();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The back key is tracked on its first down event and acted on in onKeyUp, so repeats from
		// holding it are ignored and a canceled press does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			goBack();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	/**
	 * CLEAR_TOP brings back CadastroTaxistaActivity and closes the screens above it if it is
	 * already in the task; finish also closes this one.
	 */
	private void goBack() {
		Intent it = new Intent(this, CadastroTaxistaActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both pickers are blocked, with a warning, when the setup does not allow signup from the
		// app.
		if (confObj.isPermite_cadastro_pelo_app()) {
			switch (v.getId()) {
			case R.id.btnTirarFoto: {
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        startActivityForResult(captureIntent, 1);
				break;
			}
			case R.id.btnEscolherFoto: {
				// Create the Intent for Image Gallery.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				// Set Intent Type to Image.
				photoPickerIntent.setType("image/*");
				// Start new Activity.
				startActivityForResult(photoPickerIntent, 2);
				break;
			}
			default:
				break;
			}			
		} else {
			Util.showMessageAviso(this,getResources().getString(R.string.naocadastrar));
		}
	}
}
