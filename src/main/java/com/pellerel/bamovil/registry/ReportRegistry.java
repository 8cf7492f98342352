/*
 * Holds the reports shown to the user, keyed by id, and keeps ReportDao storage in step with them.
 * Reports flagged as deleted, whether user or traffic reports, are never kept in the map:
 * addReport ignores them, addAll leaves them out of a freshly built map, and updateReports removes
 * them. addAllFromDb loads stored reports into memory without writing them back. Each successful
 * change ends with notifyChanged.
 */
package com.pellerel.bamovil.registry;

import android.database.DataSetObservable;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.dao.ReportDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Poi;
import model.TrafficReport;
import model.UserReport;

public class ReportRegistry extends DataSetObservable {

    private static final ReportRegistry _instance = new ReportRegistry();
    /**
     * Not final, because addAll and addAllFromDb swap in a whole new map rather than clearing this
     * one.
     */
    private Map<Long, Poi> reports;
    private ReportDao reportDao;

    private ReportRegistry() {
        reports = new HashMap<Long, Poi>();
        reportDao = new ReportDao(ExitApplication.get());
    }

    public static ReportRegistry getInstance() {
        return _instance;
    }

    /**
     * Only updates memory; the report is not written through the DAO.
     */
    public synchronized void addReport(Poi userReport) {
        if (!isDeleted(userReport)) {
            reports.put(userReport.getId(), userReport);
            notifyChanged();
        }
    }

    /**
     * Only UserReport and TrafficReport carry a deleted flag, so any other Poi counts as live.
     */
    private boolean isDeleted(Poi report) {
        if (report instanceof UserReport) {
            return ((UserReport) report).isDeleted();
        } else if (report instanceof TrafficReport) {
            return ((TrafficReport) report).isDeleted();
        } else {
            return false;
        }
    }

    /**
     * Builds the new map on the side and assigns it only after the DAO calls. If anything throws
     * before that, the catch prints the trace and leaves the old map and observers untouched. Null
     * entries are skipped, and for two reports with id 7 the later one wins.
     */
    public synchronized void addAll(List<Poi> userReports) {
        try {
            Map<Long, Poi> allReports = new HashMap<Long, Poi>();
            ArrayList<Poi> toDelete = new ArrayList<Poi>();
            for (Poi userReport : userReports) {
                if (userReport != null) {
                    if (isDeleted(userReport)) {
                        toDelete.add(userReport);
                    } else {
                        allReports.put(userReport.getId(), userReport);
                    }
                }
            }

            ArrayList<Poi> toSave = new ArrayList<Poi>(allReports.values());
            this.reportDao.deleteReports(toSave, false);
            this.reportDao.saveAll(toSave);
            this.reports = allReports;
            notifyChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges step by step: for input [A live, B deleted], A is stored and saved, while B is
     * removed from the map and passed to deleteReports with true. Reports that are not in the list
     * stay as they are.
     */
    public synchronized void updateReports(List<Poi> userReports) {
        ArrayList<Poi> toAdd = new ArrayList<Poi>();
        ArrayList<Poi> toDelete = new ArrayList<Poi>();
        for (Poi userReport : userReports) {
            if (isDeleted(userReport)) {
                toDelete.add(userReport);
                reports.remove(userReport.getId());
            } else {
                toAdd.add(userReport);
                reports.put(userReport.getId(), userReport);
            }
        }

        this.reportDao.deleteReports(toDelete, true);
        this.reportDao.saveAll(toAdd);
        notifyChanged();
    }

    /**
     * Takes the list as stored: it applies no deleted check and writes nothing back.
     */
    public synchronized void addAllFromDb(List<Poi> userReports) {
        Map<Long, Poi> allReports = new HashMap<Long, Poi>();
        for (Poi userReport : userReports) {
            allReports.put(userReport.getId(), userReport);
        }
        this.reports = allReports;
        notifyChanged();
    }

    public synchronized List<Poi> getAll() {
        return new ArrayList<Poi>(reports.values());
    }

    public synchronized Poi get(long id) {
        return reports.get(id);
    }

    /**
     * Fires notifyChanged without changing the map.
     */
    public void update() {
        notifyChanged();
    }
}
