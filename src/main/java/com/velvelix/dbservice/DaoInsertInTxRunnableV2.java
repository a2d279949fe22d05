/*
 * Inserts every element of a stored list through a typed greenDAO AbstractDao when run.
 */
package com.velvelix.dbservice;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

class DaoInsertInTxRunnableV2 implements Runnable {
    AbstractDao dao;
    List items;

    DaoInsertInTxRunnableV2(AbstractDao dao, List list) {
        this.dao = dao;
        this.items = list;
    }

    @Override // java.lang.Runnable
    public void run() {
        // One insertInTx call per item, each with a single-element array; the list reference is
        // kept, so its contents are read at run time.
        for (int i = 0; i < this.items.size(); ++i) {
            this.dao.insertInTx(new Object[]{this.items.get(i)});
        }
    }
}
