/*
 * Holds one stored notification: its type, read flag, image, creation date, a count and an
 * optional pet event, plus an _id for SQLite.
 */
package com.norrelio.notifications;

import com.norrelio.petevents.domain.model.PetEvent;

import java.util.Date;

/*
 Notificación guardada en Sqlite, opcionalmente asociada a un acontecimiento
 */

public class Notifications {
    /**
     * Defaults are type 0, unread, a fixed image string, created now, count 0 and no event.
     */
    public Notifications(){
        this.tipoNoti=0;
        this.leida=0;
        this.imageNoti="Prueba";
        this.fechaNoti=new Date();
        this.cant=0;
        this.petEvent=null;
    }

    /**
     * Every new notification starts unread and is stamped with the current time.
     */
    public Notifications(int varTipNoti, String imagenNoti, int cant, PetEvent petEvent){
        this.tipoNoti=varTipNoti;
        this.leida=0;
        this.imageNoti=imagenNoti;
        this.fechaNoti=new Date();
        this.cant=cant;
        this.petEvent=petEvent;
    }

    /**
     * Used by NotificationsAdapter as an index into its type name and text arrays, so it must fit
     * within those arrays.
     */
    private int tipoNoti;
    /**
     * 1 means read, as NotificationsAdapter checks; any other value shows as unread.
     */
    private Integer leida;
    private String imageNoti;
    private Date fechaNoti;
    /**
     * When above 1, the adapter shows the plural text with cant - 1; for example, 3 gives 2.
     */
    private int cant;
    private PetEvent petEvent;

    public int getTipoNoti() {
        return tipoNoti;
    }

    public void setTipoNoti(int tipoNoti) {
        this.tipoNoti = tipoNoti;
    }

    public Integer getLeida() {
        return leida;
    }

    public void setLeida(Integer leida) {
        this.leida = leida;
    }

    // Este id es para Sqlite
    private Long _id;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long id) {
        this._id = id;
    }

    public Date getFechaNoti() {
        return fechaNoti;
    }

    public void setFechaNoti(Date fechaNoti) {
        this.fechaNoti = fechaNoti;
    }

    public String getImageNoti() {
        return imageNoti;
    }

    public void setImageNoti(String imageNoti) {
        this.imageNoti = imageNoti;
    }

    public int getCant() {
        return cant;
    }

    public void setCant(int cant) {
        this.cant = cant;
    }

    public PetEvent getPetEvent() {
        return petEvent;
    }

    public void setPetEvent(PetEvent petEvent) {
        this.petEvent = petEvent;
    }
}
