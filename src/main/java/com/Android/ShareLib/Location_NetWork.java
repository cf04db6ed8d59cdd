/*
 * Estimates position from radio data instead of satellites. GetCellID gathers the serving cell
 * and, on GSM phones, its neighbours; CallGear then wraps those cells and the connected Wi-Fi
 * access point into a JSON request, posts it to a web geolocation service through NetWork_Request
 * and turns the reply into a Location. GetLocation chains the two, and any failure inside CallGear
 * ends in a null result rather than an exception.
 */
package com.Android.ShareLib;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class Location_NetWork {
    private Context m_context = null;
    private TelephonyManager tm = null;
    private WifiManager wifimanager = null;
    private NetWork_Request Request = null;

    /**
     * One tower entry in the request; neighbour entries leave radioType null, and only the first
     * entry's radioType is sent.
     */
    private class CellIDInfo {
        public int cellId;
        public int locationAreaCode;
        public int mobileNetworkCode;
        public int mobileCountryCode;
        public String radioType;
    }

    public Location_NetWork(Context context) {
        m_context = context;
        Request = new NetWork_Request();
        tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
        wifimanager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
    }

    public Location GetLocation() {
        return CallGear(GetCellID());
    }

    /**
     * With a null list the request has no radio_type or cell_towers and relies on Wi-Fi alone. The
     * Wi-Fi part holds at most the one access point the phone is connected to, sent with a fixed
     * signal_strength and age 0.
     */
    private Location CallGear(ArrayList<CellIDInfo> cellIDList) {
        Location result_Location = null;
        try {
            JSONObject holder = new JSONObject();
            holder.put("version", "1.1.0");
            holder.put("host", "maps.google.com");
            holder.put("request_address", false);
            if (cellIDList != null) {
                // The radio type of the first entry, the serving cell, stands for the whole
                // request.
                holder.put("radio_type", cellIDList.get(0).radioType);

                JSONArray array = new JSONArray();
                for (int i = 0; i < cellIDList.size(); i++) {
                    JSONObject data = new JSONObject();
                    data.put("cell_id", cellIDList.get(i).cellId);
                    data.put("location_area_code",
                             cellIDList.get(i).locationAreaCode);
                    data.put("mobile_country_code",
                             cellIDList.get(i).mobileCountryCode);
                    data.put("mobile_network_code",
                             cellIDList.get(i).mobileNetworkCode);
                    data.put("age", 0);
                    array.put(data);
                }
                holder.put("cell_towers", array);
            }

            if (wifimanager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo wifiinfo = wifimanager.getConnectionInfo();
                String wifi_MAC = wifiinfo.getBSSID();
                if (wifi_MAC != null) {
                    JSONObject WIFIdata = new JSONObject();
                    WIFIdata.put("mac_address", wifi_MAC);
                    WIFIdata.put("signal_strength", 8);
                    WIFIdata.put("age", 0);
                    JSONArray WiFIarray = new JSONArray();
                    WiFIarray.put(WIFIdata);
                    holder.put("wifi_towers", WiFIarray);
                }
            }

            StringEntity strEntity = new StringEntity(holder.toString());

            String Url = "https://www.google.com/loc/json";
            String strPostResult = Request.SendPost(Url, strEntity, "");

            // A reply of 3 characters or fewer, such as "{}", counts as no answer and leaves the
            // result null; a null reply throws here and is caught, with the same outcome.
            if (strPostResult.length() > 3) {
                JSONObject json_data = new JSONObject(strPostResult);
                JSONObject json_LocationData = (JSONObject) json_data
                        .get("location");
                result_Location = new Location("network");
                result_Location.setLatitude((Double) json_LocationData.get("latitude"));
                result_Location.setLongitude((Double) json_LocationData.get("longitude"));
                // Accuracy goes through its string form, so an integer or a decimal in the JSON
                // both parse to a float.
                result_Location.setAccuracy(Float.parseFloat(json_LocationData.get("accuracy").toString()));
                // The fix is stamped with the current time, not with a time from the reply.
                result_Location.setTime(GetUTCTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result_Location;
    }

    /**
     * The network operator string is parsed as MCC = first 3 characters and MNC = the rest, 2 or 3
     * digits, e.g. "12345" gives mcc 123 and mnc 45. A too-short operator string throws, so no
     * serving cell is added.
     */
    private ArrayList<CellIDInfo> GetCellID() {
        // Any phone type other than CDMA or GSM adds nothing, so the method returns null.
        int type = tm.getPhoneType();

        ArrayList<CellIDInfo> CellIDList = new ArrayList<CellIDInfo>();
        if (type == TelephonyManager.PHONE_TYPE_CDMA) {
            CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
            CellIDInfo cellInfo = new CellIDInfo();
            try {
                // For CDMA the base station, network and system IDs fill the cell ID, area code
                // and network code slots.
                cellInfo.cellId = location.getBaseStationId();
                cellInfo.locationAreaCode = location.getNetworkId();
                cellInfo.mobileNetworkCode = location.getSystemId();
                cellInfo.mobileCountryCode = Integer.valueOf(tm
                                                                     .getNetworkOperator().substring(0, 3));
                cellInfo.radioType = "cdma";
                CellIDList.add(cellInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == TelephonyManager.PHONE_TYPE_GSM) {
            GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
            CellIDInfo cellInfo = new CellIDInfo();
            try {
                int lac = location.getLac();
                int mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
                int mnc = Integer.valueOf(tm.getNetworkOperator().substring(3));

                cellInfo.cellId = location.getCid();
                cellInfo.locationAreaCode = lac;
                cellInfo.mobileCountryCode = mcc;
                cellInfo.mobileNetworkCode = mnc;
                cellInfo.radioType = "gsm";
                CellIDList.add(cellInfo);
                // Neighbours are added after the serving cell, so it stays at index 0; if the
                // neighbour lookup throws, the serving cell is already in the list and is kept.
                GetNeighboringCellInfo(CellIDList, cellInfo.locationAreaCode, cellInfo.mobileCountryCode, cellInfo.mobileNetworkCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty list becomes null, which makes CallGear skip the cell tower section.
        if (CellIDList.isEmpty()) {
            CellIDList = null;
        }
        return CellIDList;
    }

    /**
     * Each neighbour entry copies the serving cell's LAC, MCC and MNC, and only the cell ID comes
     * from its NeighboringCellInfo; a null list throws into GetCellID's catch.
     */
    private void GetNeighboringCellInfo(ArrayList<CellIDInfo> cellIDList, int lac, int mcc, int mnc) {
        List<NeighboringCellInfo> list = tm.getNeighboringCellInfo();
        int size = list.size();
        CellIDInfo cellInfo = null;
        for (int i = 0; i < size; i++) {
            cellInfo = new CellIDInfo();
            cellInfo.cellId = list.get(i).getCid();
            cellInfo.mobileCountryCode = mcc;
            cellInfo.mobileNetworkCode = mnc;
            cellInfo.locationAreaCode = lac;
            cellIDList.add(cellInfo);
        }
    }

    /**
     * The current epoch millis, which are UTC whatever the default time zone, as Location.setTime
     * takes them.
     */
    private long GetUTCTime() {
        return Calendar.getInstance(Locale.CHINA).getTimeInMillis();
    }
}
