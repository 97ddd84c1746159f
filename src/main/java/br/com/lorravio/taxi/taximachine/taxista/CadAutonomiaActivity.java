/*
 * Lets the driver supply front and back autonomia photos during registration and keeps them in the
 * shared CadTaxiObj instance. The two radio buttons choose which side is shown. carregarTela
 * displays the cached bytes for that side, or, when only a server photo id is known, requests the
 * image through ObterFotoService, and its callback caches the bytes under the side recorded in
 * versoPedido. New photos come from the camera or the gallery and replace both the bytes and the
 * server id of the selected side. Continue appears only once both sides have bytes or an id, and
 * both it and back return to CadastroTaxistaActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class CadAutonomiaActivity extends CadastroBaseFragmentActivity implements View.OnClickListener {

    private Button btnTirarFoto, btnEscolherFoto, btnBackHeader, btnContinuar;
    private Handler h;
    private ImageView imFoto;
    private RadioButton rbVerso, rbFrente;
    private TextView txtHeader;
    private CadTaxiObj objInterface;
    private ConfiguracaoTaxistaSetupObj configObj;
    private ScrollView sc;
    private ObterFotoService service;
    /**
     * Side the pending download belongs to, true for back. It is set only when enviar returns
     * true, so the callback files the bytes under the side of the last accepted request.
     */
    private boolean versoPedido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_autonomia);
        objInterface = CadTaxiObj.getInstance();
        // This field is the driver setup configuration checked in onClick; carregarTela loads a
        // different ConfiguracaoObj into a local of the same name.
        this.configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        h = new Handler();
        inicializarView();
        // inicializarView must run first because it creates the service and looks up rbVerso,
        // imFoto and btnContinuar, which carregarTela uses.
        carregarTela();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.service != null)
            this.service.hideProgress();
    }

    private void carregarTela() {
        ConfiguracaoObj configObj = ConfiguracaoObj.carregar(this);
        // If neither radio button is checked, the else branch treats the screen as showing the
        // front.
        if (rbVerso.isChecked()) {
            if (this.objInterface.getAutonomiaVerso() != null) {
                imFoto.setImageBitmap(Util.getBitmapFromBlob(this.objInterface.getAutonomiaVerso()));
                imFoto.setVisibility(View.VISIBLE);
            } else if (!Util.ehVazio(this.objInterface.getFotoAutonomiaVersoID())) {
                ObterFotoObj obj = new ObterFotoObj();
                obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
                obj.setId(this.objInterface.getFotoAutonomiaVersoID());
                // When enviar returns false, versoPedido keeps its previous value.
                if (this.service.enviar(obj))
                    versoPedido = true;
            }

        } else {
            if (this.objInterface.getAutonomiaFrente() != null) {
                imFoto.setImageBitmap(Util.getBitmapFromBlob(this.objInterface.getAutonomiaFrente()));
                imFoto.setVisibility(View.VISIBLE);
            } else if (!Util.ehVazio(this.objInterface.getFotoAutonomiaFrenteID())) {
                ObterFotoObj obj = new ObterFotoObj();
                obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
                obj.setId(this.objInterface.getFotoAutonomiaFrenteID());
                if (this.service.enviar(obj))
                    versoPedido = false;
            }
        }

        refreshBotaoContinuar();

    }

    private void refreshBotaoContinuar() {
        boolean visivel = true;
        // Continue is hidden when either side has neither cached bytes nor a server id; for
        // example, front bytes present but back bytes and back id both missing gives GONE.
        if ((this.objInterface.getAutonomiaFrente() == null && Util.ehVazio(this.objInterface.getFotoAutonomiaFrenteID())) || (this.objInterface.getAutonomiaVerso() == null && Util.ehVazio(this.objInterface.getFotoAutonomiaVersoID())))
            visivel = false;

        btnContinuar.setVisibility(visivel ? View.VISIBLE : View.GONE);

        // The scroll is posted to run later on the main thread, after the visibility change above
        // has been applied.
        h.post(new Runnable() {

            @Override
            public void run() {
                sc.scrollTo(0, sc.getBottom());
            }
        });
    }

    private void inicializarView() {
        if (service == null) {
            this.service = new ObterFotoService(this, new ICallback() {

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    h.post(new Runnable() {

                        @Override
                        public void run() {
                            boolean erro = true;
                            // Only a reply with an empty error message and a non-null body is
                            // used. Its bytes are shown and cached for the side in versoPedido,
                            // and a reply without bytes counts as an error.
                            if (Util.ehVazio(msgErro) && resposta != null) {
                                ObterFotoObj obj = (ObterFotoObj) resposta;
                                if (obj.getImageBytes() != null) {
                                    imFoto.setImageBitmap(Util.getBitmapFromBlob(obj.getImageBytes()));
                                    imFoto.setVisibility(View.VISIBLE);
                                    if (versoPedido)
                                        objInterface.setAutonomiaVerso(obj.getImageBytes());
                                    else
                                        objInterface.setAutonomiaFrente(obj.getImageBytes());
                                    erro = false;
                                }
                            }
                            if (erro) {
                                if (!Util.ehVazio(msgErro))
                                    Util.showMessageAviso(CadAutonomiaActivity.this, msgErro);
                            }
                            // Runs whatever the outcome so the continue button matches the updated
                            // cache.
                            refreshBotaoContinuar();
                        }

                    });

                }
            });
        }

        rbVerso = (RadioButton)findViewById(R.id.rbVerso);
        rbVerso.setOnClickListener(new View.OnClickListener(){
    @Override
    public void onClick(View arg0) {
    carregarTela();
    }
    });

        sc = (ScrollView) findViewById(R.id.scView);
        rbFrente = (RadioButton) findViewById(R.id.rbFrente);
        rbFrente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                carregarTela();
            }
        });

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        btnContinuar = (Button) findViewById(R.id.btnContinuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue just clicks the back button, so both end in goBack.
                h.post(new Runnable() {

                    @Override
                    public void run() {
                        btnBackHeader.performClick();
                    }
                });
            }
        });

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.fotoAutonomia);
        // The header continue button is removed because this screen uses its own continue button.
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        btnTirarFoto = (Button) findViewById(R.id.btnTirarFoto);
        btnTirarFoto.setOnClickListener(this);

        btnEscolherFoto = (Button) findViewById(R.id.btnEscolherFoto);
        btnEscolherFoto.setOnClickListener(this);
        imFoto = (ImageView) findViewById(R.id.imgFoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data skips straight to refreshBotaoContinuar.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 1) {
                try {
                    Bundle bundle = data.getExtras();
                    // A missing extras bundle returns early, so refreshBotaoContinuar is skipped
                    // for that result.
                    if (bundle == null)
                        return;
                    // The camera returns its image as the "data" extra bitmap. It is stored as
                    // JPEG bytes and the server id for that side is cleared, so the new local
                    // image wins in carregarTela and refreshBotaoContinuar. Any exception is
                    // ignored.
                    Bitmap bm = (Bitmap) bundle.get("data");
                    imFoto.setImageBitmap(bm);
                    imFoto.setVisibility(View.VISIBLE);
                    if (rbFrente.isChecked()) {
                        this.objInterface.setFotoAutonomiaFrenteID(null);
                        this.objInterface.setAutonomiaFrente(Util.getJpegBytes(bm));
                    } else {
                        this.objInterface.setAutonomiaVerso(Util.getJpegBytes(bm));
                        this.objInterface.setFotoAutonomiaVersoID(null);
                    }
                } catch (Exception e) {
                }
            } else if (requestCode == 2) {
                Uri photoUri = data.getData();
                if (photoUri != null) {
                    try (InputStream iStream = getContentResolver().openInputStream(photoUri)) {
                        // The gallery image is read from its content URI and decoded through
                        // ImageUtil with 800 by 800 as the requested size. The stream is closed by
                        // try-with-resources, and any exception is ignored.
                        Bitmap bm = ImageUtil.decodeSampledBitmapFromResourceMemOpt(iStream, 800, 800);
                        imFoto.setImageBitmap(bm);
                        imFoto.setVisibility(View.VISIBLE);
                        if (rbFrente.isChecked()) {
                            this.objInterface.setAutonomiaFrente(Util.getJpegBytes(bm));
                            this.objInterface.setFotoAutonomiaFrenteID(null);
                        } else {
                            this.objInterface.setFotoAutonomiaVersoID(null);
                            this.objInterface.setAutonomiaVerso(Util.getJpegBytes(bm));
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }
        refreshBotaoContinuar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is tracked and consumed so that onKeyUp can act on release;
        // repeated presses go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A tracked, uncanceled back release goes to goBack instead of the default finish, so
        // registration returns to CadastroTaxistaActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void goBack() {
        Intent it = new Intent(this, CadastroTaxistaActivity.class);
        // CLEAR_TOP returns to an existing CadastroTaxistaActivity and clears activities above it,
        // and this screen also finishes itself.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    @Override
    public void onClick(View v) {
        // When registration through the app is not allowed, both photo buttons only show the
        // notice.
        if (this.configObj.isPermite_cadastro_pelo_app()) {

            switch (v.getId()) {
                case R.id.btnTirarFoto:
                    Intent t = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request codes 1 and 2 select the camera and gallery branches in
                    // onActivityResult.
                    startActivityForResult(t, 1);
                    break;
                case R.id.btnEscolherFoto:
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, 2);
                    break;
                default:
                    break;
            }
        } else {
            Util.showMessageAviso(this, this.getResources().getString(R.string.naocadastrar));
        }
    }
}
