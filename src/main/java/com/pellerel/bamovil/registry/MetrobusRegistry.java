/*
 * Keeps one shared map of Metrobus lines keyed by line code and notifies observers after each
 * change. Single-line writes also save the line through MetrobusLineDao, while addAll changes
 * memory only. The DAO is built in the private constructor with the context from
 * ExitApplication.get(), so that context must be available when the class first initialises.
 */
package com.pellerel.bamovil.registry;

import android.database.DataSetObservable;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.dao.MetrobusLineDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.MetrobusLine;

import registry.MetrobusLineRegistry;

public class MetrobusRegistry extends DataSetObservable implements MetrobusLineRegistry {

    private final static MetrobusRegistry _instance = new MetrobusRegistry();
    private final Map<String, MetrobusLine> metrobusLines;
    /**
     * Static, but assigned in the constructor of the singleton when the class initialises.
     */
    private static MetrobusLineDao metrobusLineDao;

    private MetrobusRegistry() {
        metrobusLines = new HashMap<String, MetrobusLine>();
        metrobusLineDao = new MetrobusLineDao(ExitApplication.get());
    }

    public static MetrobusRegistry getInstance() {
        return _instance;
    }

    @Override
    public synchronized void addMetrobus(MetrobusLine metrobusLine) {
        metrobusLines.put(metrobusLine.getLineCode(), metrobusLine);
        metrobusLineDao.save(metrobusLine);
        notifyChanged();
    }

    /**
     * Same steps as addMetrobus: the whole given line object replaces the stored one.
     */
    public synchronized void updateFrequency(MetrobusLine metrobusLine) {
        metrobusLines.put(metrobusLine.getLineCode(), metrobusLine);
        metrobusLineDao.save(metrobusLine);
        notifyChanged();
    }

    /**
     * Writes nothing through the DAO, and lines with matching codes are overwritten.
     */
    public synchronized void addAll(List<MetrobusLine> metrobusLineList) {
        for (MetrobusLine metrobusLine : metrobusLineList) {
            metrobusLines.put(metrobusLine.getLineCode(), metrobusLine);
        }
        notifyChanged();
    }

    public synchronized ArrayList<MetrobusLine> getAll() {
        ArrayList<MetrobusLine> metrobusLineList = new ArrayList<MetrobusLine>(metrobusLines.values());
        return metrobusLineList;
    }

    /**
     * Returns null for an unknown code.
     */
    public synchronized MetrobusLine getLineByCode(String code) {
        return metrobusLines.get(code);
    }
}
