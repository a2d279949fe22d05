/*
 * Inserts every element of a stored list through a greenDAO AbstractDao when run.
 */
package com.velvelix.dbservice;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

class DaoInsertInTxRunnable implements Runnable {
    Object dao;
    List items;

    DaoInsertInTxRunnable(Object dao, List list) {
        this.dao = dao;
        this.items = list;
    }

    @Override // java.lang.Runnable
    public void run() {
        // insertInTx is called once per item with a one-element array; the dao must be an
        // AbstractDao, or the cast throws ClassCastException.
        for (int i = 0; i < this.items.size(); ++i) {
            ((AbstractDao) this.dao).insertInTx(new Object[]{this.items.get(i)});
        }
    }
}
