package com.norrelio.notifications;

/*
 Esta clase es para relacionar la noticicación con los acontecimientos relacionados
 */

public class NotificationEvents {

    // Este id es para Sqlite
    private Long _id;

    /**
     * Sqlite _id of the Notifications row this link belongs to.
     */
    private Long idNoti;
    private Integer idEvent;

    /**
     * No-argument constructor lets Cupboard build rows read from Sqlite.
     */
    public NotificationEvents(){  }

    /**
     * _id stays null until the row is stored.
     */
    public NotificationEvents(Long idNoti, Integer idEvent){
        this.idNoti=idNoti;
        this.idEvent=idEvent;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long getIdNoti() {
        return idNoti;
    }

    public void setIdNoti(Long idNoti) {
        this.idNoti = idNoti;
    }

    public Integer getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(Integer idEvent) {
        this.idEvent = idEvent;
    }
}
