package com.telvolio.webapp.db.model;

/**
 * 保存的 IP 记录
 */
public class IpRecord {
}
