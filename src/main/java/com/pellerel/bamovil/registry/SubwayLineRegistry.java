/*
 * Keeps one shared map of subway lines keyed by line code, notifies observers after each change,
 * and saves through SubwayLineDao on single-line writes. addSubway merges a new line with the live
 * status already held, updateFrequency stores the given line as it is, and addAll fills memory
 * without saving. getAll returns a copy sorted with SubwayLineComparator.
 */
package com.pellerel.bamovil.registry;

import android.database.DataSetObservable;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.dao.SubwayLineDao;
import com.pellerel.bamovil.util.SubwayLineComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.SubwayLine;

public class SubwayLineRegistry extends DataSetObservable implements registry.SubwayLineRegistry {

    private final static SubwayLineRegistry _instance = new SubwayLineRegistry();
    private final Map<String, SubwayLine> subwayLines;
    /**
     * Static, but assigned in the constructor of the singleton with the context from
     * ExitApplication.get().
     */
    private static SubwayLineDao subwayLineDao;

    private SubwayLineRegistry() {
        subwayLines = new HashMap<String, SubwayLine>();
        subwayLineDao = new SubwayLineDao(ExitApplication.get());
    }

    public static SubwayLineRegistry getInstance() {
        return _instance;
    }

    @Override
    public synchronized void addSubway(SubwayLine subwayLine) {
        // The incoming object is changed before it is stored, so the caller's instance ends up
        // carrying the old frequency, interruption flag and line state.
        SubwayLine oldSubwayLine = subwayLines.get(subwayLine.getLineCode());
        // Keep the live status already known for this line
        if (oldSubwayLine != null) {
            subwayLine.setFrequency(oldSubwayLine.getFrequency());
            subwayLine.setInterrupted(oldSubwayLine.isInterrupted());
            subwayLine.setLineState(oldSubwayLine.getLineState());
        }
        subwayLines.put(subwayLine.getLineCode(), subwayLine);
        subwayLineDao.save(subwayLine);
        notifyChanged();
    }

    /**
     * Unlike addSubway, this copies nothing from the stored line, so the given frequency,
     * interruption flag and state replace the old ones.
     */
    public synchronized void updateFrequency(SubwayLine subwayLine) {
        subwayLines.put(subwayLine.getLineCode(), subwayLine);
        subwayLineDao.save(subwayLine);
        notifyChanged();
    }

    /**
     * Makes no DAO writes, and lines with matching codes are overwritten.
     */
    public synchronized void addAll(List<SubwayLine> subwayLineList) {
        for (SubwayLine subwayLine : subwayLineList) {
            subwayLines.put(subwayLine.getLineCode(), subwayLine);
        }
        notifyChanged();
    }

    /**
     * Returns a new sorted list on each call, since the map itself is unordered.
     */
    public synchronized ArrayList<SubwayLine> getAll() {
        ArrayList<SubwayLine> subwayLineList = new ArrayList<SubwayLine>(subwayLines.values());
        Collections.sort(subwayLineList, new SubwayLineComparator());
        return subwayLineList;
    }

    public synchronized SubwayLine getLineByCode(String code) {
        return subwayLines.get(code);
    }
}
