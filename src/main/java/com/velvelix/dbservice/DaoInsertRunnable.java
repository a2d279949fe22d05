/*
 * Inserts every element of a stored list, one insert call each, through a greenDAO AbstractDao.
 */
package com.velvelix.dbservice;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

class DaoInsertRunnable implements Runnable {
    Object dao;
    List items;

    DaoInsertRunnable(Object dao, List list) {
        this.dao = dao;
        this.items = list;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The dao must be an AbstractDao, or the cast throws ClassCastException; an empty list
        // makes no calls.
        for (int i = 0; i < this.items.size(); ++i) {
            ((AbstractDao) this.dao).insert(this.items.get(i));
        }
    }
}
