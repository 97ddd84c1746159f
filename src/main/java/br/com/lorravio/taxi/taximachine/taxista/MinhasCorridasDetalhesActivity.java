/*
 * Shows the details of a finished trip. onCreate reads the trip from the serializable
 * Intent.EXTRA_INTENT extra and finishes at once if it is absent; otherwise it binds the views and
 * asks DetalhesCorridaTaxistaService for extra details. The service callback is re-posted through
 * the Handler created in onCreate, so UI work runs on the main thread. On a successful response
 * the extra details are stored in detalhe, and preencherCampos fills the views from both corrida
 * and detalhe. onPause hides any progress the service is showing.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.BaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.servico.DetalhesCorridaTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class MinhasCorridasDetalhesActivity extends BaseFragmentActivity {
	/*
	 * Informações sobre a corrida detalhada
	 */
	private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;

	/*
	 * Detalhes adicionais da Corrida Finalizada
	 */
	private DetalhesCorridaTaxistaObj.DetalhesCorridaJson detalhe;
	private TextView txtCorridaDetalheNome;
	private TextView txtCorridaDetalheEndereco;
	private TextView txtCorridaDetalheData;
	private TextView txtCorridaDetalheOS;
	private TextView txtCorridaDetalheDestino;
	private TextView txtCorridaDetalheEmpresa;
	private TextView txtCorridaDetalheTipoPagamento;
	private TextView txtCorridaDetalheValor;
	private TextView txtCorridaDetalheStatus;

	private DetalhesCorridaTaxistaService service;

	/**
	 * Created in onCreate, so it is bound to the main looper; the service callback posts through
	 * it before touching any view.
	 */
	private Handler h;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minhas_corridas_detalhe);
		h = new Handler();

		// With no trip there is nothing to show and no ID to request, so the activity stops before
		// the views and service are set up; service then stays null.
		if(getIntent().getSerializableExtra(Intent.EXTRA_INTENT) == null) {
			finish();
			return;
		}
		else
			corrida = (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);

		// Views must be bound before the request starts, because a successful callback calls
		// preencherCampos, which writes to these fields.
		inicializarView();
		carregarDetalhes();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Guard for the early-finish path in onCreate, where service was never created.
		if(service != null)
			service.hideProgress();
	}

	/*
	 * Carrega o serviço responsável por carregar detalhes adicionais sobre a corrida realizada
	 */
	private void carregarDetalhes() {
		ConfiguracaoObj c = ConfiguracaoObj.carregar(this);
		TaxiSetupObj t = TaxiSetupObj.carregar(this);

		service = new DetalhesCorridaTaxistaService(this, new ICallback() {

			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				h.post(new Runnable() {

					@Override
					public void run() {
						// erro stays true unless the response is non-null and reports success. The
						// warning appears only when msgErro is non-empty, so a failure with an
						// empty message shows nothing.
						boolean erro = true;

						if(resposta != null) {
							DetalhesCorridaTaxistaObj obj = (DetalhesCorridaTaxistaObj) resposta;

							if(obj.isSuccess()) {
								erro = false;
								detalhe = obj.getResponse();
								preencherCampos();
							}
						}
						
						if(erro && !Util.ehVazio(msgErro))
							Util.showMessageAviso(MinhasCorridasDetalhesActivity.this, msgErro);
					}
				});
			}
		});

		// The request carries the registration ID from the stored configuration, the driver ID
		// from the stored setup, and the ID of the trip passed in.
		DetalhesCorridaTaxistaObj detalheCorridaObj =  new DetalhesCorridaTaxistaObj(c.getRegistroServidor().getRegistrationID(), t.getTaxistaID(), corrida.getId());
		service.enviar(detalheCorridaObj);
	}

	private void inicializarView() {
		/*
		 * Configura header da Activity
		 */
		Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.detalhesCorrida);

		/*
		 * Inicializa views utilizadas na Activity
		 */
		txtCorridaDetalheNome =(TextView) findViewById(R.id.txtCorridaDetalheNome);
		txtCorridaDetalheEndereco = (TextView) findViewById(R.id.txtCorridaDetalheEndereco);
		txtCorridaDetalheData = (TextView) findViewById(R.id.txtCorridaDetalheData);
		txtCorridaDetalheOS = (TextView) findViewById(R.id.txtCorridaDetalheOS);
		txtCorridaDetalheDestino = (TextView) findViewById(R.id.txtCorridaDetalheDestino);
		txtCorridaDetalheEmpresa = (TextView) findViewById(R.id.txtCorridaDetalheEmpresa);
		txtCorridaDetalheTipoPagamento = (TextView) findViewById(R.id.txtCorridaDetalheTipoPagamento);
		txtCorridaDetalheValor = (TextView) findViewById(R.id.txtCorridaDetalheValor);
		txtCorridaDetalheStatus = (TextView) findViewById(R.id.txtCorridaDetalheSituacao);
	}
	
	/**
	 * Requires detalhe to be set, so it is called only from the success branch of the service
	 * callback.
	 */
	private void preencherCampos() {
		txtCorridaDetalheNome.setText(corrida.getNome_passageiro());
		txtCorridaDetalheEndereco.setText(corrida.getEndereco_partida() + ", " + corrida.getBairro_partida());
		txtCorridaDetalheData.setText(Util.getDataHoraFormatada(corrida.getData_hora_solicitacao()));
		txtCorridaDetalheOS.setText(detalhe.getId());
		
		// The destination and neighbourhood are joined with a comma only when both are non-empty.
		// For example, "Rua A" and "Centro" give "Rua A, Centro", while an empty street and
		// "Centro" give just "Centro".
		if(Util.ehVazio(detalhe.getEndereco_destino()) && Util.ehVazio(detalhe.getBairro_destino()))
			txtCorridaDetalheDestino.setText("");
		else {
			String destino = Util.getSafeString(detalhe.getEndereco_destino());
			String bairro = Util.getSafeString(detalhe.getBairro_destino());

			if(!Util.ehVazio(bairro) && !Util.ehVazio(destino))
				destino = destino + ", ";

			txtCorridaDetalheDestino.setText(destino + bairro);
		}
		
		// When there is no company, both the value and its label are hidden rather than left
		// blank.
		if(detalhe.getEmpresa() != null)
			txtCorridaDetalheEmpresa.setText(Util.getSafeString(detalhe.getEmpresa().getNome()));
		else {
			txtCorridaDetalheEmpresa.setVisibility(View.GONE);
			findViewById(R.id.txtLabelCorridaDetalheEmpresa).setVisibility(View.GONE);
		}

		txtCorridaDetalheTipoPagamento.setText(Util.getSafeString(detalhe.getTipo_pagamento()));
		txtCorridaDetalheStatus.setText((detalhe.getStatusSolicitacao() != null) ? detalhe.getStatusSolicitacao().getNomeCorreto() : "-");
		
		// The raw value is parsed as a Double for currency formatting. If parsing or formatting
		// throws, the raw text is shown with every "." replaced by ",".
		if(detalhe.getValor_corrida() != null) {
			try {
				txtCorridaDetalheValor.setText(Util.formatarMoeda(Double.valueOf(detalhe.getValor_corrida())));  
			} catch (Exception e) {
				txtCorridaDetalheValor.setText(detalhe.getValor_corrida().replace(".", ","));
			}
		} else
			txtCorridaDetalheValor.setText("");
		
		// The details container is made visible only here, after a successful response has filled
		// the fields.
		findViewById(R.id.layCorridas).setVisibility(View.VISIBLE);
	}
}
