/*
 * onCreate builds the header, the month label and the list, then sends one history request. The
 * request carries the registration ID, the saved taxista id and the current month and year. The
 * reply is handled through handler: a successful one fills MinhasCorridasAdapter and toggles the
 * empty-state text, and a failed one shows its message. Tapping a row opens
 * MinhasCorridasDetalhesActivity with that row's object as an extra.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.BaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.servico.HistoricoCorridasFinalizadasService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

/**
 * Historico das corridas finalizadas do taxista no mes corrente
 */
public class MinhasCorridasActivity extends BaseFragmentActivity {

	private TextView txtMensagem;
	private ListView listaCorridas;

	/**
	 * Kept so onPause can hide its progress indicator; set in carregarCorridas.
	 */
	private HistoricoCorridasFinalizadasService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minhas_corridas);

		inicializarView();
		carregarCorridas();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (service != null)
			service.hideProgress();
	}

	private void inicializarView() {
		Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the back button stays in the header. The month label is formatted from
		// "<year>-<month>" taken from the current date, the same values the request uses.
		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.minhasCorridas);

		((TextView) findViewById(R.id.txtMesAno)).setText(Util.formataMesAno(Util.getCurrentYear() + "-" + Util.getCurrentMonth()));
		txtMensagem = (TextView) findViewById(R.id.txtMensagem);

		listaCorridas = (ListView) findViewById(R.id.listaMinhasCorridas);
		listaCorridas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent it = new Intent(MinhasCorridasActivity.this, MinhasCorridasDetalhesActivity.class);
				// The row object travels as a Serializable extra under Intent.EXTRA_INTENT, so the
				// adapter's items must implement Serializable or the cast throws.
				it.putExtra(Intent.EXTRA_INTENT, (Serializable) adapter.getItemAtPosition(position));
				startActivity(it);
			}
		});
	}

	private void carregarCorridas() {
		service = new HistoricoCorridasFinalizadasService(this, new ICallback() {

			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						boolean erro = true;

						// Only a non-null, successful reply touches the list. On failure any
						// earlier adapter and the message visibility stay as they were.
						if (resposta != null) {
							HistoricoCorridasFinalizadasObj obj = (HistoricoCorridasFinalizadasObj) resposta;

							if (obj.isSuccess()) {
								erro = false;
								HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] corridas = obj.getResponse();
								// A null array is replaced by an empty one, so the adapter never
								// holds null and the empty-state text is shown.
								if (corridas == null)
									corridas = new HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[0];

								listaCorridas.setAdapter(new MinhasCorridasAdapter(MinhasCorridasActivity.this, corridas));
								// The message is visible only when the month has no rides.
								txtMensagem.setVisibility(corridas.length == 0 ? View.VISIBLE : View.GONE);
							}
						}

						// An error is shown only when msgErro is non-empty.
						if (erro && !Util.ehVazio(msgErro))
							Util.showMessageAviso(MinhasCorridasActivity.this, msgErro);
					}
				});
			}
		});

		ConfiguracaoObj c = ConfiguracaoObj.carregar(this);
		TaxiSetupObj t = TaxiSetupObj.carregar(this);

		// Month and year come from the same Util calls as the header label, so the list matches
		// the displayed month.
		HistoricoCorridasFinalizadasObj obj = new HistoricoCorridasFinalizadasObj(c.getRegistroServidor().getRegistrationID(),
				t.getTaxistaID(), Util.getCurrentMonth(), Util.getCurrentYear());
		service.enviar(obj);
	}

	/**
	 * Read-only adapter over a fixed array. Each item id is simply its position.
	 */
	private static class MinhasCorridasAdapter extends BaseAdapter {

		private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] lista;
		private LayoutInflater mInflater;

		public MinhasCorridasAdapter(final Context context, final HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] lista) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.lista = lista;
		}

		@Override
		public int getCount() {
			return lista.length;
		}

		@Override
		public Object getItem(final int position) {
			return lista[position];
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View layout = convertView;

			// Reuses the recycled row when one is given and inflates a new row only otherwise.
			if (convertView == null) {
				layout = mInflater.inflate(R.layout.minhas_corridas_row, parent, false);
			}

			final HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson c = lista[position];

			// Builds the address from the departure street, then the complement after a space and
			// the bairro after a comma, each only when non-empty. For example, "Rua A", "apto 2"
			// and "Centro" give "Rua A apto 2, Centro". With an empty complement the result is
			// "Rua A, Centro".
			String endereco = Util.getSafeString(c.getEndereco_partida());
			if (!Util.ehVazio(c.getComplemento_partida()))
				endereco = endereco + " " + c.getComplemento_partida();
			if (!Util.ehVazio(c.getBairro_partida()))
				endereco = endereco + ", " + c.getBairro_partida();

			((TextView) layout.findViewById(R.id.txtDataHora)).setText(Util.getDataHoraFormatada(c.getData_hora_solicitacao()));
			((TextView) layout.findViewById(R.id.txtNome)).setText(Util.getSafeString(c.getNome_passageiro()));
			((TextView) layout.findViewById(R.id.txtEndereco)).setText(endereco);

			return layout;
		}
	}
}
