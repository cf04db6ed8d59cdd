/*
 * Builds a binary record from a header and optional string fields that the setters fill in.
 * GetData joins everything in a fixed order: the session bytes, one byte each for OS type and app
 * type, five length bytes, and a spare byte. After these come whichever of appkey, uuid, rate,
 * mode and system have been set. Each string setter stores the string's bytes and records its
 * character count in the matching length byte.
 */
package com.ObvoLor;

import java.io.ByteArrayOutputStream;

public class Protocal_Equipment {
    /**
     * Starts as four zero bytes; Set_session replaces it with whatever ByteConvert.uintToBytes
     * returns.
     */
    byte[] session = new byte[4];
    byte[] ostype = new byte[1];
    byte[] apptype = new byte[1];
    byte[] lena = new byte[1];
    byte[] lenu = new byte[1];
    byte[] lenr = new byte[1];
    byte[] lenm = new byte[1];
    byte[] lens = new byte[1];
    /**
     * No method here assigns temp, so it is always written as a zero byte.
     */
    byte[] temp = new byte[1];
    /**
     * These stay null until their setters run; GetData then skips them, and their length bytes
     * remain zero.
     */
    byte[] appkey = null;
    byte[] uuid = null;
    byte[] rate = null;
    byte[] mode = null;
    byte[] system = null;

    public byte[] GetData() {
        byte[] data = null;
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        try {
            byteOutStream.write(session);
            byteOutStream.write(ostype);
            byteOutStream.write(apptype);
            byteOutStream.write(lena);
            byteOutStream.write(lenu);
            byteOutStream.write(lenr);
            byteOutStream.write(lenm);
            byteOutStream.write(lens);
            byteOutStream.write(temp);
            // Optional fields follow the header in this fixed order, so the length bytes tell a
            // reader where each one ends.
            if (appkey != null) byteOutStream.write(appkey);
            if (uuid != null) byteOutStream.write(uuid);
            if (rate != null) byteOutStream.write(rate);
            if (mode != null) byteOutStream.write(mode);
            if (system != null) byteOutStream.write(system);
            data = byteOutStream.toByteArray();
            byteOutStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if any write threw, since the exception is only printed.
        return data;
    }

    public void Set_session(long in_session) {
        session = ByteConvert.uintToBytes(in_session);
    }

    public void Setostype(int in_ostype) {
        ostype[0] = (byte) in_ostype;
    }

    public void Setapptype(int in_apptype) {
        apptype[0] = (byte) in_apptype;
    }

    public void Setappkey(String in_appkey) {
        appkey = in_appkey.getBytes();
        // The cast keeps the low eight bits of the character count, so a 300-character key records
        // 44.
        lena[0] = (byte) in_appkey.length();
    }

    public void Setuuid(String in_uuid_MacAddress) {
        // A null argument leaves any earlier uuid and lenu in place; the other string setters have
        // no such check.
        if (in_uuid_MacAddress != null) {
            uuid = in_uuid_MacAddress.getBytes();
            lenu[0] = (byte) in_uuid_MacAddress.length();
        }
    }

    public void Set_rate(String in_rate) {
        rate = in_rate.getBytes();
        lenr[0] = (byte) in_rate.length();
    }

    public String Get_rate() {
        return ByteConvert.byteToString(rate, "UTF-8");
    }

    public void Set_mode(String in_mode) {
        mode = in_mode.getBytes();
        lenm[0] = (byte) in_mode.length();
    }

    public void Set_system(String in_system) {
        system = in_system.getBytes();
        lens[0] = (byte) in_system.length();
    }
}
