/*
 * Keeps IP records in memory. queryAll returns a copy, so callers can change the returned list
 * without touching the stored records.
 */
package com.telvolio.webapp.db;

import com.telvolio.webapp.db.model.IpRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存的 IP 记录
 */
public class IpDao {

    private final List<IpRecord> records = new ArrayList<>();

    public List<IpRecord> queryAll() {
        return new ArrayList<>(records);
    }
}
