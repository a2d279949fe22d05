/*
 * Inserts every element of a stored list, one insert call each, through a typed greenDAO
 * AbstractDao.
 */
package com.velvelix.dbservice;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

class DaoInsertRunnableV2 implements Runnable {
    AbstractDao dao;
    List items;

    DaoInsertRunnableV2(AbstractDao dao, List list) {
        this.dao = dao;
        this.items = list;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Items go in list order; the list is not copied, so changes made before run are seen
        // here.
        for (int i = 0; i < this.items.size(); ++i) {
            this.dao.insert(this.items.get(i));
        }
    }
}
