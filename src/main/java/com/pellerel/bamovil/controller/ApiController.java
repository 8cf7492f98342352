/*
 * Wraps each backend endpoint in one method. The method checks connectivity, builds a request
 * against BASE_URL, starts it, and passes the outcome to a callback the caller supplies. Most
 * methods use JSONRequestTask, whose handler has one success hook for a JSON object and one for a
 * JSON array; each method fills in only the hook its parser needs and builds model objects from
 * the response. Traffic data, airline data and user reports use JSONRequestTaskTraffic,
 * RequestTask and RequestTaskDigest instead. The class has no instance fields; the only shared
 * state is the static BASE_URL, so methods can be called in any order on any instance.
 */
package com.pellerel.bamovil.controller;

import android.util.Log;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.callbacks.BicyclePathCallback;
import com.pellerel.bamovil.callbacks.BicyclePathsCodeCallback;
import com.pellerel.bamovil.callbacks.BicycleStationsCallback;
import com.pellerel.bamovil.callbacks.BikeRackCallback;
import com.pellerel.bamovil.callbacks.EstacionamientosCallback;
import com.pellerel.bamovil.callbacks.FligthsCallbacks;
import com.pellerel.bamovil.callbacks.MetrobusLineCallback;
import com.pellerel.bamovil.callbacks.MetrobusStationsCallback;
import com.pellerel.bamovil.callbacks.NotificationCallback;
import com.pellerel.bamovil.callbacks.ParkingLotCallback;
import com.pellerel.bamovil.callbacks.SimpleStringCallback;
import com.pellerel.bamovil.callbacks.StationServiceCallback;
import com.pellerel.bamovil.callbacks.SubwayStationsCallback;
import com.pellerel.bamovil.callbacks.SubwayTimetableCallback;
import com.pellerel.bamovil.callbacks.TrafficReportCallback;
import com.pellerel.bamovil.model.FligthModel;
import com.urucas.services.JSONRequestTask;
import com.urucas.services.JSONRequestTaskHandler;
import com.urucas.services.JSONRequestTaskHandlerTraffic;
import com.urucas.services.JSONRequestTaskTraffic;
import com.urucas.services.RequestTask;
import com.urucas.services.RequestTaskDigest;
import com.urucas.services.RequestTaskHandler;
import com.urucas.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.BicycleStation;
import model.BikePath;
import model.BikeRack;
import model.EstacionamientosModel;
import model.FligthParser;
import model.MetrobusLine;
import model.MetrobusStation;
import model.Notification;
import model.ParkingLot;
import model.Poi;
import model.StationService;
import model.SubwayLine;
import model.UserReport;

import org.json.JSONArray;
import org.json.JSONObject;

import parser.modelParser.BicycleStationsParser;
import parser.modelParser.BikePathCodesParser;
import parser.modelParser.BikePathParser;
import parser.modelParser.BikeRackParser;
import parser.modelParser.EstacionamientosParser;
import parser.modelParser.MetrobusETAParser;
import parser.modelParser.MetrobusLineParser;
import parser.modelParser.NotificationParser;
import parser.modelParser.ParkingLotParser;
import parser.modelParser.StationServiceParser;
import parser.modelParser.SubwayPathParser;

/**
 * Todas los metodos de esta clase realiza una llamada en segundo plano  al api y devuelve un objeto con los datos parseados
 */


public class ApiController {

    /**
     * Root of every endpoint URL, read when the class loads from the bamovil.server system
     * property, with a fixed fallback host. It always ends in a slash, and each method appends its
     * path by plain string concatenation.
     */
    private static String BASE_URL = System.getProperty("bamovil.server", "http://203.0.113.10") + "/";


    /**
     * Returns false and shows the retry_text toast when Utils reports no network for the
     * application context. Every public method calls it as a guard before building a request.
     */
    private boolean isConnected() {
        boolean estado = true;
        // The context comes from ExitApplication.get(), so callers do not need to pass an Activity
        // or Context to this controller.
        if (!Utils.isConnected(ExitApplication.get().getApplicationContext())) {
            Utils.Toast(ExitApplication.get().getApplicationContext(), R.string.retry_text);
            estado = false;
        }
        return estado;
    }

    /**
     * Obtiene las lineas de metrobus con sus estaciones
     */
    public void getMetrobusLine(final MetrobusLineCallback callback) {

        // When offline this returns without calling either callback method, so the caller only
        // sees the toast. Every method here uses this silent return except sendReport.
        if (!isConnected()) {
            return;
        }

        String url = BASE_URL + "/metrobus/all_routes/";

        try {
            // The handler has two success hooks, and this endpoint is read only as an array, so a
            // JSON object response leaves the callback uncalled. The request sends cityName and
            // countryName as fixed values.
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    // Request errors are forwarded unchanged to the caller's callback.
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    // MetrobusLineParser turns the array into lines that carry their stations.
                    // getMetrobusStations later indexes those stations by code.
                    ArrayList<MetrobusLine> metrobusLines = new MetrobusLineParser().parse(result);
                    callback.onSuccess(metrobusLines);
                }
            })
            .addParam("cityName", "CABA")
                    .addParam("countryName", "Argentina")
                    .execute(url);
        } catch (Exception e) {
            // Only exceptions thrown while the task is built, given its parameters or started land
            // here. They are reported with a fixed message instead of the exception text.
            callback.onError("error llamando a la api");
        }
    }


    /**
     * Obtiene los tiempos estimados de llegada de las estaciones de las lineas dadas
     */
    public void getMetrobusStations(final ArrayList<MetrobusLine> metrobusLines,final MetrobusStationsCallback callback) {

        if (!isConnected()) {
            return;
        }

        // estaciones indexadas por codigo para que el parser les asigne el ETA
        final HashMap<String,MetrobusStation> stationMap=new HashMap<>();

        // Flattens all lines into one map keyed by station code. If two lines share a code, the
        // later line's station overwrites the earlier one: lines A then B, both with code X, leave
        // only B's station X in the map.
        for(MetrobusLine line:metrobusLines){
            for (MetrobusStation st:line.getStations()){
                stationMap.put(st.getStationCode(),st);
            }
        }


        String url = BASE_URL + "/metrobus/eta/";

        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    // The parser receives the code-indexed map along with the response array, so
                    // matching ETAs to stations depends on the response using the same codes that
                    // getStationCode returned when the map was built.
                    ArrayList<MetrobusStation> metrobusStations = new MetrobusETAParser().parse(stationMap,result);
                    callback.onSuccess(metrobusStations);
                }
            })
                    .addParam("cityName", "CABA")
                    .addParam("countryName", "Argentina")
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api");
        }
    }


    /**
     * Obtiene el estado del transito
     */
    public void getTrafficReport(final TrafficReportCallback callback) {

        if (!isConnected()) {
            return;
        }

        String url = BASE_URL + "/traffic_state";

        try {
            // Traffic uses its own task and handler pair, whose success hook already delivers a
            // list of Poi, so no parser runs here. The request sends an X-Version header of 3 and
            // a max of 20.
            new JSONRequestTaskTraffic(new JSONRequestTaskHandlerTraffic() {

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(ArrayList<Poi> pois) {
                    // The list of Poi is forwarded as received.
                    callback.onSuccess(pois);
                }

            })
                    .addHeader("X-Version", "3")
                    .addParam("max", "20")
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api");
        }
    }


    public void getSubwayLineTimetable(String line, final SubwayTimetableCallback callback) {

        if (!isConnected()) {
            return;
        }

        String url = BASE_URL + "/subway/timetable";

        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                }
            })
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api");
        }
    }


    /**
     * Obtiene el estado de las lineas de subte
     */
    public void getSubwayState(final SubwayStationsCallback callback) {

        if (!isConnected()) {
            return;
        }

        // This all_lines endpoint and the all_routes endpoint in getSubwayStations both go through
        // SubwayPathParser and the same callback type. Callers tell the two results apart only by
        // which method they called.
        String url = BASE_URL + "/subway/all_lines";


        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<SubwayLine> subwayLines = new SubwayPathParser().parse(result);
                    callback.onSuccess(subwayLines);
                }
            })
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api");
        }
    }


    /**
     * Obtiene las lineas de subte con sus recorridos
     */
    public void getSubwayStations(final SubwayStationsCallback callback) {

        if (!isConnected()) {
            return;
        }

        // Same flow as getSubwayState: no parameters or headers, an array response parsed into
        // SubwayLine items, and an object response ignored.
        String url = BASE_URL + "/subway/all_routes";


        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<SubwayLine> subwayLines = new SubwayPathParser().parse(result);
                    callback.onSuccess(subwayLines);
                }
            })
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api");
        }
    }



    /**
     * Obtiene una lista de parking meter
     */
    //estacionamiento metodo para obtener point of interest
    public void getEstacionamientos(String latitud, String longitud,final EstacionamientosCallback callback) {
        if (!isConnected()) {
            return;
        }

        // Street parking near a point. The latitude and longitude strings are sent exactly as the
        // caller passed them, together with a fixed meter value of 400.
        String url = BASE_URL + "/parking_street/parking_street_near";

        try {
            // The task is kept in a variable and configured step by step instead of chained. It is
            // executed only after all parameters and the header are added, in the same order the
            // chained methods use.
            JSONRequestTask task = new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    // An object response is only printed to standard output; the callback is not
                    // called for it.
                    System.out.println("JSONObject result: " + result);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    // The array is parsed into EstacionamientosModel items, which are handed to
                    // the callback as an ArrayList.
                    ArrayList<EstacionamientosModel> estacionamientosPois = new EstacionamientosParser().parse(result);

                    callback.onSuccess(estacionamientosPois);
                }
            });

            task.addParam("meter", "400");
            task.addParam("latitude", latitud);
            task.addParam("longitude", longitud);
            task.addHeader("X-Version", "3");
            task.execute(url);

        } catch (Exception e) {
            callback.onError("error llamando a la api bike");
            }
    }

    /**
     * Obtiene una lista de estaciones de bicicletas
     */
    public void getBicycleStations(final BicycleStationsCallback callback) {

        if (!isConnected()) {
            return;
        }


        // Bike stations are fetched in one request with no parameters, only the X-Version 3
        // header, and parsed from an array.
        String url = BASE_URL + "/bikepath/stations";


        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<BicycleStation> bikeStationPois = new BicycleStationsParser().parse(result);

                    callback.onSuccess(bikeStationPois);
                }
            })
                    .addHeader("X-Version", "3")
                    .execute(url);


        } catch (Exception e) {
            callback.onError("error llamando a la api bike");
        }


    }


    public void getBikePathsCodes(final BicyclePathsCodeCallback callback) {

        if (!isConnected()) {
            return;
        }


        // Fetches the bike path list from the bikepath endpoint. BikePathCodesParser turns the
        // array into BikePath objects.
        String url = BASE_URL + "/bikepath";


        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    // An object response is only logged with its number of keys, from
                    // JSONObject.length(); the callback stays uncalled.
                    Log.i("volvio3",String.valueOf(result.length()));
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<BikePath> paths = new BikePathCodesParser().parse(result);
                    
                    callback.onSuccess(paths);
                }
            })
                    .addHeader("X-Version", "3")
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api bike");
        }
    }


    public void getParkingLots(final ParkingLotCallback callback) {

        if (!isConnected()) {
            return;
        }

        // Parking lots follow the same array pattern with the X-Version 3 header. Request errors
        // and exceptions raised while starting the task both reach the callback's onError.
        String url = BASE_URL + "/parking_lot";


        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<ParkingLot> parkingLotPois = new ParkingLotParser().parse(result);

                    callback.onSuccess(parkingLotPois);
                }
            })
                    .addHeader("X-Version", "3")
                    .execute(url);


        } catch (Exception e) {
            callback.onError("error llamando a la api bike");
        }


    }


    public void getBikePath(String code, final BicyclePathCallback callback) {

        if (!isConnected()) {
            return;
        }


        // Fetches a single route chosen by the bikepath_code parameter. Unlike the other
        // JSONRequestTask methods, this response is read as a JSON object.
        String url = BASE_URL + "/bikepath/route";


        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    // BikePathParser builds one BikePath from the object, which is passed to the
                    // callback directly.
                    BikePath path = new BikePathParser().parse(result);


                    callback.onSuccess(path);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                // An array response is ignored, so the callback receives nothing in that case.
                @Override
                public void onSuccess(JSONArray result) {
                }
            })
                    .addHeader("X-Version", "3")
                    .addParam("bikepath_code", code)
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api bike");
        }
    }

    /**
     * Obtiene ultimas notificaciones
     */
    public void getNotifications(final NotificationCallback callback) {

        if (!isConnected()) {
            return;
        }

        // This path has no leading slash, so it follows directly after the slash that BASE_URL
        // ends with.
        String url = BASE_URL + "devices/lastFiveNotifications/";

        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }
                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
                @Override
                public void onSuccess(JSONArray result) {
                    // NotificationParser turns the array into Notification items for the callback.
                    ArrayList<Notification> notifications = new NotificationParser().parse(result);
                    callback.onSuccess(notifications);
                }
            })
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api");
        }
    }

    /**
     * Obtiene una lista de vuelos
     */
    public void getVuelosAEP(String movimiento, final FligthsCallbacks callback) {
        if (!isConnected()) {
            return;
        }

        // Flights are always requested with airportId fixed to AEP; only the movement value comes
        // from the caller.
        String url = BASE_URL + "airlines/for_movements_airport/";

        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }
                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
                @Override
                public void onSuccess(JSONArray result) {
                    // FligthParser from the model package returns a List of FligthModel rather
                    // than an ArrayList.
                    List<FligthModel> vuelos = new FligthParser().parse(result);
                    callback.onSuccess(vuelos);
                }
            })
                    .addParam("airportId", "AEP")
                    .addParam("movement", movimiento)
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api");
        }

    }

    /**
     * Obtiene airline data
     */
    public void getAirlineData(String idAirline, final FligthsCallbacks callback) {
        if (!isConnected()) {
            return;
        }

        String url = BASE_URL + "airlines/airline_data";

        try {
            // RequestTask delivers the response as a String. It is forwarded without parsing to
            // the FligthsCallbacks success hook that takes a String, with iata set from the
            // caller's airline id.
            new RequestTask(new RequestTaskHandler() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(result);
                }
                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            })
                    .addParam("iata", idAirline)
                    .execute(url);
        } catch (Exception e) {
            callback.onError("error llamando a la api");
        }

    }

    /**
     * Envia un reporte de transito del usuario
     */
    public void sendReport(UserReport report, final SimpleStringCallback callback) {
        // Unlike the other methods, sendReport also reports the offline state to the callback, so
        // the caller gets onError with a fixed message as well as the toast.
        if (!isConnected()) {
            callback.onError("sin conexión");
            return;
        }
        String url = BASE_URL + "traffic_state/user_report/";

        try {
            // RequestTaskDigest sends the report. Latitude and longitude are converted with
            // String.valueOf, interruption_type takes the report's getIncidenceType value, and
            // incidence_type takes its getBlockType value.
            new RequestTaskDigest(new RequestTaskHandler() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(result);
                }
                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            })
                    .addParam("latitude", String.valueOf(report.getLatitude()))
                    .addParam("longitude", String.valueOf(report.getLongitude()))
                    .addParam("interruption_type", report.getIncidenceType())
                    .addParam("incidence_type", report.getBlockType())
                    .execute(url);
        } catch (Exception e) {
            // If building or starting the task throws, the callback gets the generic message
            // instead of the exception text.
            callback.onError("error llamando a la api");
        }
    }


    public void getBicycleRacks(final BikeRackCallback callback) {

        if (!isConnected()) {
            return;
        }


        // Bike racks are fetched as an array with the X-Version 3 header and parsed by
        // BikeRackParser into an ArrayList of BikeRack.
        String url = BASE_URL + "/bikepath/bikeRacks";


        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<BikeRack> bikeRacks = new BikeRackParser().parse(result);

                    callback.onSuccess(bikeRacks);
                }
            })
                    .addHeader("X-Version", "3")
                    .execute(url);


        } catch (Exception e) {
            callback.onError("error llamando a la api bike");
        }


    }


    public void getStationServices(final StationServiceCallback callback) {

        if (!isConnected()) {
            return;
        }


        // Service stations come from a path without a leading slash. The array is parsed into a
        // List of StationService.
        String url = BASE_URL + "serviceStation/stations";


        try {
            new JSONRequestTask(new JSONRequestTaskHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    List<StationService> stationPois = new StationServiceParser().parse(result);

                    callback.onSuccess(stationPois);
                }
            })
                    .addHeader("X-Version", "3")
                    .execute(url);


        } catch (Exception e) {
            // The error text names service stations, so this failure reads differently from the
            // bike and generic messages used elsewhere.
            callback.onError("error llamando a la api estaciones de servicio");
        }


    }


}
