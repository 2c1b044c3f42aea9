package com.telvolio.webapp.modes;

/**
 * IP 信息接口的返回
 */
public class IpBean {
}
