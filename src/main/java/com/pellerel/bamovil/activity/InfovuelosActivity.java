/*
 * Shows the flights at the airport as a list of arrivals or departures. On create and on each tab
 * tap, obtenerVuelos records the requested movement ("A" or "D") in movimientoActual, shows a
 * progress dialog and asks the API controller for flights. On success, drawDataOnScreen rebuilds
 * the rows on the UI thread, sorted by their stda time and with blank or "ESTIMA" statuses
 * normalized. A response is drawn only if its movement still equals movimientoActual. Tapping a
 * row opens InfovuelosActivityDetail with that flight's fields passed as intent extras.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.callbacks.FligthsCallbacks;
import com.pellerel.bamovil.model.FligthModel;
import com.pellerel.bamovil.util.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InfovuelosActivity extends Activity {
    private Context mContext                    = this;
    private LinearLayout layoutMainContent      = null;
    private ImageView tabArribos                = null;
    private ImageView tabPartidas               = null;
    /**
     * Movement code of the most recent request, "A" for arrivals or "D" for departures; the flight
     * callback compares its own movement against this value.
     */
    private String movimientoActual             = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infovuelos);
        ImageView backBtn = (ImageView) findViewById(R.id.back_v_2015);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfovuelosActivity.this.onBackPressed();
                // finish() runs after onBackPressed() so the screen closes even if the back
                // handling would not close it by itself.
                InfovuelosActivity.this.finish();
            }
        });
        UIUtils.ampliarAreaTouch(backBtn);
        // initElements must run before setListeners, because setTabClick reads the tabArribos and
        // tabPartidas fields, which are null until they are looked up.
        initElements();
        setListeners();
        // The first load requests arrivals directly, without activeTab, so the tab images stay as
        // the layout defines them.
        obtenerVuelos("A");
    }

    private void initElements() {
        layoutMainContent = (LinearLayout) findViewById(R.id.layoutMainContent);
        tabArribos = (ImageView) findViewById(R.id.tabArribos);
        tabPartidas = (ImageView) findViewById(R.id.tabPartidas);
    }

    private void setListeners() {
        setTabClick(tabArribos, true);
        setTabClick(tabPartidas, false);
    }

    private void setTabClick(ImageView iv, final boolean isArribos) {
        iv.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeTab(isArribos);
            }
        });
    }

    /**
     * Swaps the on/off images of both tabs and starts a new request. A tap on the tab that is
     * already active also reloads it.
     */
    private void activeTab(boolean isArribos) {
        if (isArribos) {
            tabArribos.setImageDrawable(getResources().getDrawable(R.drawable.btn_arribos_on));
            tabPartidas.setImageDrawable(getResources().getDrawable(R.drawable.btn_partidas_off));
            obtenerVuelos("A");
        } else {
            tabPartidas.setImageDrawable(getResources().getDrawable(R.drawable.btn_partidas_on));
            tabArribos.setImageDrawable(getResources().getDrawable(R.drawable.btn_arribos_off));
            obtenerVuelos("D");
        }

    }

    /**
     * The list may arrive from a background thread, so all view work is posted to the UI thread.
     * The list is sorted in place, and the status and color fields of its models are rewritten.
     */
    private void drawDataOnScreen(final List<FligthModel> data) {
        // vuelvo al hilo principal
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes a tab switch replace the rows instead of appending to them.
                layoutMainContent.removeAllViews();

                // lista de vuelos vacia
                if (data.size() == 0) {
                    // An empty list still shows one row, with the message in the city column and
                    // the other columns blanked.
                    View view                   = getRow();
                    TextView textCity           = (TextView) view.findViewById(R.id.textCity);
                    TextView textFlight         = (TextView) view.findViewById(R.id.textFlight);
                    TextView textFlightStatus   = (TextView) view.findViewById(R.id.textFlightStatus);
                    TextView textTime           = (TextView) view.findViewById(R.id.textTime);
                    TextView textAirline        = (TextView) view.findViewById(R.id.textAirline);
                    textCity.setText("No hay datos para mostrar.");
                    textFlight.setText("");
                    textFlightStatus.setText("");
                    textTime.setText("");
                    textAirline.setText("");
                    layoutMainContent.addView(view);
                } else {

                    // Orders flights by their stda strings parsed as "dd/MM HH:mm". For example,
                    // "05/03 14:30" sorts before "05/03 18:00", giving -1. Both values parse into
                    // the same default year, so only day, month and time count.
                    Collections.sort(data, new Comparator<FligthModel>() {
                        @Override
                        public int compare(FligthModel o1, FligthModel o2) {
                            SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM HH:mm");
                            try {
                                if (formatoDeFecha.parse(o1.stda).before(formatoDeFecha.parse(o2.stda))) {
                                    return -1;
                                } else if (formatoDeFecha.parse(o1.stda).after(formatoDeFecha.parse(o2.stda))) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } catch (ParseException e) {
                                // An unparsable stda makes the pair compare as equal (0), so those
                                // flights keep no defined place in the order.
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });

                    // recorro la lista de vuelos
                    for (FligthModel model : data) {

                        // A null or blank status is shown as "EN HORARIO" in green (#43c48c). The
                        // model is changed, so the detail screen receives the new text.
                        if ((model.estes == null) || (model.estes.trim().length() == 0)) {
                            model.estes = "EN HORARIO";
                            model.color = "#43c48c";
                        }

                        // The raw "ESTIMA" status is expanded to "ESTIMADO", also green. Any other
                        // status keeps the color the model already carries.
                        if( model.estes.equalsIgnoreCase("ESTIMA")){
                            model.estes = "ESTIMADO";
                            model.color = "#43c48c";
                        }

                        // obtenemos los controles de la fila
                        View view                   = getRow();
                        final TextView textCity     = (TextView) view.findViewById(R.id.textCity);
                        final TextView textFlight   = (TextView) view.findViewById(R.id.textFlight);
                        final TextView textFlightStatus   = (TextView) view.findViewById(R.id.textFlightStatus);
                        final TextView textTime     = (TextView) view.findViewById(R.id.textTime);
                        final TextView textAirline  = (TextView) view.findViewById(R.id.textAirline);

                        // asignamos los datos del vuelo
                        textCity.setText(model.destorig);
                        textFlight.setText(model.nro);
                        textFlightStatus.setText(model.estes.toUpperCase());
                        textTime.setText(model.stda);
                        textAirline.setText(model.aerolinea.toUpperCase());

                        // cambio el color del texto de estado
                        textFlightStatus.setTextColor(Color.parseColor(model.color));

                        // Values are copied into finals for the click listener after the status
                        // rewrite, so the detail screen gets "EN HORARIO" or "ESTIMADO" rather
                        // than the raw status.
                        final String finalId                = model.id;
                        final String idAerolinea            = model.idAerolinea;
                        final String finalNro               = model.nro;
                        final String finalDestOrig          = model.destorig;
                        final String finalArpt              = model.arpt;
                        final String finalTermSec           = model.termsec;
                        final String finalAtda              = model.atda;
                        final String finalStatus            = model.estes;

                        // setteamos el clic
                        view.setClickable(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // These extra keys must match the names
                                // InfovuelosActivityDetail.onCreate reads.
                                Intent i = new Intent(mContext, InfovuelosActivityDetail.class);
                                i.putExtra("id", finalId);
                                i.putExtra("idaerolinea", idAerolinea);
                                i.putExtra("nro", finalNro);
                                i.putExtra("destorig", finalDestOrig);
                                i.putExtra("arpt", finalArpt);
                                i.putExtra("termsec", finalTermSec);
                                i.putExtra("atda", finalAtda);
                                i.putExtra("estes", finalStatus);
                                startActivity(i);
                            }
                        });


                        // lo agregamos a la tabla
                        layoutMainContent.addView(view);
                    }

                }

            }
        }); // runOnUiThread
    } // drawDataOnScreen(list)


    // infla una fila de la lista de vuelos
    public View getRow() {
        // Inflating with a null parent returns a new, detached row on each call, which the caller
        // then adds to layoutMainContent.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view               = inflater.inflate(R.layout.activity_infovuelos_row, null);
        return view;
    }




    // get aviones AEP
    private void obtenerVuelos(final String movimiento) {
        // Set before the request starts, so a later tap overwrites it and the earlier response is
        // ignored when it arrives.
        movimientoActual = movimiento;

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.cargandoVuelos));
        progressDialog.setIndeterminate(true);
        // Cancelling only closes the dialog; the request still completes and may redraw the list.
        progressDialog.setCancelable(true);
        progressDialog.show();

        ExitApplication.getApiController().getVuelosAEP(movimiento, new FligthsCallbacks() {
            @Override
            public void onError(String message) {
                // On error only the dialog closes; the rows from the previous load stay on screen.
                progressDialog.dismiss();
            }
            @Override
            public void onSuccess(String dataAirline) {

            }
            @Override
            public void onSuccess(List<FligthModel> vuelos) {

                // Rows are drawn before the dialog is dismissed, only for the tab chosen last.
                if (movimiento.equals(movimientoActual))
                    drawDataOnScreen(vuelos);
                progressDialog.dismiss();
            }
        });

    }


}
