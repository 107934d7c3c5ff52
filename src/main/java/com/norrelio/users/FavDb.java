/*
 * Holds one favourite record: a Long row id, which the one-argument constructor leaves unset, and
 * the Integer id of the event it points to.
 */
package com.norrelio.users;

public class FavDb {
    private Long _id;
    private Integer idEvent;


    public FavDb() {
    }

    public FavDb(Integer idEvent) {
        this.idEvent = idEvent;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Integer getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(Integer idEvent) {
        this.idEvent = idEvent;
    }

}
