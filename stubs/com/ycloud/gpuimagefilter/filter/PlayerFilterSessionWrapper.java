// Stand-in for the ycloud media SDK (YY, native, not served): the player's filter session; it keeps the filters added, renders none.
package com.ycloud.gpuimagefilter.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerFilterSessionWrapper {
    private final List<String> filters = new ArrayList<>();
    private final Map<Integer, Map<Integer, Object>> confs = new HashMap<>();

    /** Adds the effect package at [effectPath]; returns its filter id. */
    public int addFilter(String effectPath) {
        filters.add(effectPath);
        return filters.size() - 1;
    }

    /** Sets filter [id]'s configuration (option type: its options); an unknown or removed id is ignored. */
    public void v(int id, Map<Integer, Object> conf) {
        if (getFilter(id) != null) confs.put(id, conf);
    }

    /** Removes filter [id]; the other ids stay. */
    public void p(int id) {
        if (getFilter(id) != null) filters.set(id, null);
        confs.remove(id);
    }

    /** The effect package of filter [id], null when there is none. */
    public String getFilter(int id) {
        return id >= 0 && id < filters.size() ? filters.get(id) : null;
    }

    public Map<Integer, Object> getFilterConf(int id) {
        return confs.get(id);
    }

    /** The ids of the filters in the session, in the order added. */
    public List<Integer> getFilterIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) if (filters.get(i) != null) ids.add(i);
        return ids;
    }
}
