/*
 * Holds one record's values as plain mutable fields, each with a matching getter and setter and no
 * validation. LastFMWebAPITask reads these records from layerfarmHelperAdapter and passes each
 * getter's value, in a fixed order, to LastFMHelper.setLogin for upload. The setters store the
 * reference they are given, so if a caller later changes a list or array it passed in, the record
 * changes too.
 */
package com.dorvevio.layerfarm;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyRecording {
	/**
	 * Only setID and getID touch this field. The upload does not send it, and a record is deleted
	 * by tanggal and nid instead.
	 */
	private int id;
    /**
     * Together with nid, this is the key that deleteRecord is called with once the server reports
     * a record as accepted.
     */
    private String tanggal;
    private int nid;
    private String title;
    /**
     * The numeric fields default to 0 or 0.0 until they are set, so a record that was never filled
     * in sends zeros rather than missing values.
     */
    private double suhu_pagi;
    private double suhu_siang;  
    private double suhu_petang;  
	private double lembab_pagi;
    private double lembab_siang;  
    private double lembab_petang;  
    private double cahaya_lux;
    /**
     * These string fields stay null until they are set and are passed to the upload as they are.
     */
    private String cahaya_durasi_start;
    private String cahaya_durasi_end;
    private int produksi_butir_a;
    private double produksi_kg_a;
    private int produksi_butir_b;
    private double produksi_kg_b;
    private int produksi_butir_cracked;
    private double produksi_kg_cracked;
    private String catatan;
    /**
     * This stays null until setFoto is called, which getFotoCount depends on.
     */
    private String[] foto;
    /**
     * This starts as an empty list, so getPakan returns an empty list rather than null unless
     * setPakan was given null.
     */
    private ArrayList<HashMap<String, String>> pakan = new ArrayList<HashMap<String, String>>();
    /**
     * This is read and written only through setTimbang and getTimbang. It stays null until set,
     * unlike the list fields.
     */
    private double[] gram;
    /**
     * seleksi, pindah, afkir and ovk all start as empty lists for the same reason as pakan.
     * seleksi and pindah hold Integer values, while the others hold String values.
     */
    private ArrayList<HashMap<String, Integer>> seleksi = new ArrayList<HashMap<String, Integer>>();
    private ArrayList<HashMap<String, Integer>> pindah = new ArrayList<HashMap<String, Integer>>();
    private ArrayList<HashMap<String, String>> afkir = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> ovk = new ArrayList<HashMap<String, String>>();
    
    public void setID(int id){
        this.id = id;
    }

    public int getID(){
        return this.id;
    }
    
    public void setTanggal(String tanggal){
        this.tanggal = tanggal;
    }

    public String getTanggal(){
        return this.tanggal;
    }

    public void setNID(int nid){
        this.nid = nid;
    }

    public int getNID(){
        return this.nid;
    }

    public void setSuhuPagi(double suhu_pagi){
        this.suhu_pagi = suhu_pagi;
    }

    public double getSuhuPagi(){
        return this.suhu_pagi;
    }
    
    public void setSuhuSiang(double suhu_siang){
        this.suhu_siang = suhu_siang;
    }

    public double getSuhuSiang(){
        return this.suhu_siang;
    }
    
    public void setSuhuPetang(double suhu_petang){
        this.suhu_petang = suhu_petang;
    }

    public double getSuhuPetang(){
        return this.suhu_petang;
    }
    
    public void setLembabPagi(double lembab_pagi){
        this.lembab_pagi = lembab_pagi;
    }

    public double getLembabPagi(){
        return this.lembab_pagi;
    }
    
    public void setLembabSiang(double lembab_siang){
        this.lembab_siang = lembab_siang;
    }

    public double getLembabSiang(){
        return this.lembab_siang;
    }
    
    public void setLembabPetang(double lembab_petang){
        this.lembab_petang = lembab_petang;
    }

    public double getLembabPetang(){
        return this.lembab_petang;
    }
    
    public void setCahayaLux(double cahaya_lux){
        this.cahaya_lux = cahaya_lux;
    }

    public double getCahayaLux(){
        return this.cahaya_lux;
    }
    
    public void setCahayaDurasiStart(String cahaya_durasi_start){
        this.cahaya_durasi_start = cahaya_durasi_start;
    }

    public String getCahayaDurasiStart(){
        return this.cahaya_durasi_start;
    }
    
    public void setCahayaDurasiEnd(String cahaya_durasi_end){
        this.cahaya_durasi_end = cahaya_durasi_end;
    }

    public String getCahayaDurasiEnd(){
        return this.cahaya_durasi_end;
    }
    
    public void setProduksiButirA(int produksi_butir_a){
        this.produksi_butir_a = produksi_butir_a;
    }

    public int getProduksiButirA(){
        return this.produksi_butir_a;
    }

    public void setProduksiKgA(double produksi_kg_a){
        this.produksi_kg_a = produksi_kg_a;
    }

    public double getProduksiKgA(){
        return this.produksi_kg_a;
    }
     
    public void setProduksiButirB(int produksi_butir_b){
        this.produksi_butir_b = produksi_butir_b;
    }

    public int getProduksiButirB(){
        return this.produksi_butir_b;
    }

    public void setProduksiKgB(double produksi_kg_b){
        this.produksi_kg_b = produksi_kg_b;
    }

    public double getProduksiKgB(){
        return this.produksi_kg_b;
    }
    
    public void setProduksiButirCracked(int produksi_butir_cracked){
        this.produksi_butir_cracked = produksi_butir_cracked;
    }

    public int getProduksiButirCracked(){
        return this.produksi_butir_cracked;
    }

    public void setProduksiKgCracked(double produksi_kg_cracked){
        this.produksi_kg_cracked = produksi_kg_cracked;
    }

    public double getProduksiKgCracked(){
        return this.produksi_kg_cracked;
    }
    
    public void setCatatan(String catatan){
        this.catatan = catatan;
    }

    public String getCatatan(){
        return this.catatan;
    }
    
    public void setFoto(String[] foto){
        this.foto = foto;
    }

    public String[] getFoto(){
        return this.foto;
    }
    
    /**
     * This throws NullPointerException if setFoto was never called or was given null. For example,
     * after setFoto(new String[]{"a","b"}) it returns 2.
     */
    public int getFotoCount(){
        return this.foto.length;
    }
    
    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return this.title;
    }
    
    /**
     * This replaces the list itself rather than copying its entries, so the initial empty list is
     * dropped.
     */
    public void setPakan(ArrayList<HashMap<String, String>> pakan){
        this.pakan = pakan;
    }

    public ArrayList<HashMap<String, String>> getPakan(){
        return this.pakan;
    }
    
    /**
     * The name differs from the field: the value is stored in gram.
     */
    public void setTimbang(double[] gram){
        this.gram = gram;
    }

    public double[] getTimbang(){
        return this.gram;
    }

    public void setSeleksi(ArrayList<HashMap<String, Integer>> seleksi){
        this.seleksi = seleksi;
    }

    public ArrayList<HashMap<String, Integer>> getSeleksi(){
        return this.seleksi;
    }
    
    public void setPindah(ArrayList<HashMap<String, Integer>> pindah){
        this.pindah = pindah;
    }

    public ArrayList<HashMap<String, Integer>> getPindah(){
        return this.pindah;
    }

    public void setAfkir(ArrayList<HashMap<String, String>> afkir){
        this.afkir = afkir;
    }

    public ArrayList<HashMap<String, String>> getAfkir(){
        return this.afkir;
    }
    
    public void setOvk(ArrayList<HashMap<String, String>> ovk){
        this.ovk = ovk;
    }

    public ArrayList<HashMap<String, String>> getOvk(){
        return this.ovk;
    }
}
