package com.velvelix.dbservice;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

class ADaoService$2 implements Runnable {
    Object dao;
    List items;

    ADaoService$2(Object dao, List list) {
        this.dao = dao;
        this.items = list;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Each item is wrapped in its own one-element array, giving one call per item.
        for (int i = 0; i < this.items.size(); ++i) {
            ((AbstractDao) this.dao).insertInTx(new Object[]{this.items.get(i)});
        }
    }
}
