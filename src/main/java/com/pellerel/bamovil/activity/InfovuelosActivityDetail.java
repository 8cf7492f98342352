/*
 * Shows the details of one flight chosen in the list. onCreate reads the flight fields from the
 * intent extras, fills the flight part of the screen and picks a status icon by matching the
 * status text. Each onResume runs GetInfovuelosAsyncTask, which asks the API controller for the
 * airline data of mAerolineaId. It parses the "airline" JSON object and passes it through
 * VuelosRecibidosHandler to showInfoOnScreen, which fills in the name, site and phone and starts a
 * logo download. A missing airline id, or airline data that yields no parsed object, makes the
 * activity finish.
 */
package com.pellerel.bamovil.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.callbacks.FligthsCallbacks;
import com.pellerel.bamovil.callbacks.InternetManagerHandler;
import com.pellerel.bamovil.model.FligthModel;
import com.pellerel.bamovil.model.InternetResponseModel;
import com.pellerel.bamovil.util.UIUtils;
import com.urucas.services.InternetTaskGetBitmapHttp;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class InfovuelosActivityDetail extends BaseActivity {
    private TextView textSelectedFlight     = null;
    private TextView textCityDestination    = null;
    private TextView textCityFrom           = null;
    private TextView textTime               = null;
    private TextView textTerminalName       = null;

    // aerolinea detail
    private TextView textAerolineaNombre    = null;
    private TextView textAerolineaWeb       = null;
    private TextView textAerolineaTel       = null;
    private ImageView imgAerolineaLogo      = null;

    /**
     * Filled from the intent extras in onCreate. mAerolineaId is also read by the background task
     * when it requests airline data.
     */
    private String mAerolineaId             = null;
    private String mFlightNumber            = null;
    private String mCity                    = null;
    private String mAeropuerto              = null;
    private String mTerminal                = null;
    private String mDateTime                = null;
    private String mStatus                  = null;

    private ImageView imgStatus             = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infovuelos_detail);
        ImageView backBtn = (ImageView) findViewById(R.id.back_v_2015);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfovuelosActivityDetail.this.onBackPressed();
                InfovuelosActivityDetail.this.finish();
            }
        });
        UIUtils.ampliarAreaTouch(backBtn);

        // datos del vuelo desde params
        mAerolineaId = getIntent().hasExtra("idaerolinea") ? getIntent().getStringExtra("idaerolinea") : null;
        mFlightNumber = getIntent().hasExtra("nro") ? getIntent().getStringExtra("nro") : null;
        mCity = getIntent().hasExtra("destorig") ? getIntent().getStringExtra("destorig") : null;
        mAeropuerto = getIntent().hasExtra("arpt") ? getIntent().getStringExtra("arpt") : null;
        mTerminal = getIntent().hasExtra("termsec") ? getIntent().getStringExtra("termsec") : null;
        mDateTime = getIntent().hasExtra("atda") ? getIntent().getStringExtra("atda") : null;
        mStatus = getIntent().hasExtra("estes") ? getIntent().getStringExtra("estes") : null;

        if (mAerolineaId == null || mAerolineaId.trim().length() == 0) {
            // finish() only schedules the close, so onCreate goes on and still runs initElements
            // and showFlightInfoOnScreen with these values.
            finish();
        }

        initElements();
        showFlightInfoOnScreen();
    }

    /**
     * Blanks every text and the logo, so nothing shows until the flight and airline data are set.
     */
    private void initElements() {
        textSelectedFlight      = (TextView) findViewById(R.id.textSelectedFlight);
        textCityDestination     = (TextView) findViewById(R.id.textCityDestination);
        textTime                = (TextView) findViewById(R.id.textTime);
        textAerolineaNombre     = (TextView) findViewById(R.id.textAerolineaNombre);
        textAerolineaWeb        = (TextView) findViewById(R.id.textAerolineaWeb);
        textAerolineaTel        = (TextView) findViewById(R.id.textAerolineaTel);
        textTerminalName        = (TextView) findViewById(R.id.textTerminalName);
        textCityFrom            = (TextView) findViewById(R.id.textCityFrom);
        imgAerolineaLogo        = (ImageView) findViewById(R.id.imgAerolineaLogo);
        imgStatus               = (ImageView) findViewById(R.id.imgStatus);

        textSelectedFlight.setText("");
        textCityDestination.setText("");
        textTime.setText("");
        textAerolineaNombre.setText("");
        textAerolineaWeb.setText("");
        textAerolineaTel.setText("");
        textTerminalName.setText("");
        textCityFrom.setText("");
        imgAerolineaLogo.setImageBitmap(null);
    }

    private void showFlightInfoOnScreen() {
        textCityDestination.setText(mCity);


        // Only the exact code "EZE" gives the Buenos Aires label; any other airport code gives the
        // Aeroparque label.
        if(mAeropuerto.equals("EZE")){
            textCityFrom.setText("Buenos Aires (EZE)");
        } else{
            textCityFrom.setText("Aeroparque (EAP)");
        }

        textTime.setText(mDateTime);
        textSelectedFlight.setText(mFlightNumber);
        textTerminalName.setText(mTerminal);

        // icono segun el estado del vuelo
        if(mStatus.equalsIgnoreCase("Aterrizado")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_aterrizado));
        }
        if(mStatus.equalsIgnoreCase("Cerrado")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_cerrado));
        }
        if(mStatus.equalsIgnoreCase("Consulte")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_consulte_cia));
        }
        if(mStatus.equalsIgnoreCase("Despegado")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_despegado));
        }
        if(mStatus.equalsIgnoreCase("Embarcando")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_embarcando));
        }
        // A blank status counts as on time, matching the default the list screen gives to empty
        // statuses.
        if( (mStatus.trim().length() == 0) ||
            (mStatus.equalsIgnoreCase("EN HORARIO")) ){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_en_horario));
        }
        if(mStatus.equalsIgnoreCase("Estimado") ||
           (mStatus.equalsIgnoreCase("ESTIMA")) ){
            // "ESTIMA" is checked too, for a raw value that did not pass through the list's
            // rewrite to "ESTIMADO".
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_estimado));
        }
        if(mStatus.equalsIgnoreCase("ULTIMO AVISO")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_ultimo_aviso));
        }

        if(mStatus.equalsIgnoreCase("CANCELADO")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_cancelado));
        }
        if(mStatus.equalsIgnoreCase("DEMORADO")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_demorado));
        }
        if(mStatus.equalsIgnoreCase("PRE EMBARQUE")){
            imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.status_preembarque));
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // The task runs on every resume, so returning from another screen reloads the airline data
        // and shows the loading dialog again.
        new GetInfovuelosAsyncTask(new VuelosRecibidosHandler() {
            @Override
            public void onVuelosRecibidos(Vector<JsonAerolineaDetail> data) {
                showInfoOnScreen(data);
            }
        }).execute();
    }

    // mostrar info en modo UI Main thread
    private void showInfoOnScreen(Vector<InfovuelosActivityDetail.JsonAerolineaDetail> vector) {

        if (vector != null && vector.size() > 0) {

            try {
                // Only the first element is used; parseResponse never adds more than one.
                final JsonAerolineaDetail d = vector.elementAt(0);

                // logo
                downloadLogo(d.logourl, imgAerolineaLogo);

                // ui
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textAerolineaNombre.setText(d.name);
                        textAerolineaWeb.setText(d.site);
                        textAerolineaTel.setText(d.telephone);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // An empty vector means the JSON could not be parsed, and the screen is closed.
            finish();
        }
    }

    // JSON object wrapper
    private class JsonAerolineaDetail {
        public String id            = null;
        public String name          = null;
        public String iata          = null;
        public String logourl       = null;
        public String site          = null;
        public String telephone     = null;
    }



    // get info desde servicio
    private class GetInfovuelosAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog cannot be cancelled by the user and is dismissed only in onPostExecute.
         */
        private ProgressDialog progressDialog       = null;
        private boolean conectivityError            = false;
        private VuelosRecibidosHandler mHandler     = null;

        public GetInfovuelosAsyncTask(VuelosRecibidosHandler handler) {
            mHandler = handler;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(InfovuelosActivityDetail.this);
            progressDialog.setMessage(getString(R.string.generic_loading_message));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs once doInBackground returns, which depends only on getAirlineData
            // returning, not on its callback having already run.
            progressDialog.dismiss();

            Log.i("post execute", "infoVuelosDetail");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // consumo el servicio
            ExitApplication.getApiController().getAirlineData(mAerolineaId, new FligthsCallbacks() {
                @Override
                public void onError(String message) {
                }
                @Override
                public void onSuccess(String dataAirline) {
                    parseResponse(dataAirline);
                }
                @Override
                public void onSuccess(List<FligthModel> vuelos) {

                }
            });

            return null;
        }


        /**
         * Builds a vector holding one JsonAerolineaDetail when the response has an "airline"
         * object with all six keys. getString throws on any missing key, and the exception leaves
         * the vector empty. The handler is called in both cases.
         */
        private void parseResponse(String result) {
            Vector<JsonAerolineaDetail> v = new Vector<JsonAerolineaDetail>();

            // parseo de JSON
            try {
                final JSONObject o          = new JSONObject(result).getJSONObject("airline");
                final JsonAerolineaDetail m = new JsonAerolineaDetail();
                m.id                        = o.getString("id");
                m.name                      = o.getString("name");
                m.iata                      = o.getString("iata");
                m.logourl                   = o.getString("logourl");
                m.site                      = o.getString("site");
                m.telephone                 = o.getString("telephone");
                v.addElement(m);

            } catch (final Exception e) {
                e.printStackTrace();
            }

            // return result
            if (mHandler != null) {
                mHandler.onVuelosRecibidos(v);
            }
        }

    } // GetInfovuelosAsyncTask AsynTask

    // handler de la respuesta
    private interface VuelosRecibidosHandler {
        public void onVuelosRecibidos(Vector<JsonAerolineaDetail> vuelos);
    }

    // download logo y bitmap placeholder como param
    private void downloadLogo(String url, final ImageView placeHolder) {
        try {
            new InternetTaskGetBitmapHttp(new InternetManagerHandler() {
                @Override
                public void onInternetResponse(InternetResponseModel model) {
                    if (model != null && model.bitmapResult != null) {

                        // cargo el bitmap final
                        final Bitmap b = model.bitmapResult;

                        InfovuelosActivityDetail.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                placeHolder.setImageBitmap(b);
                            }
                        });
                    }
                }
            }).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
