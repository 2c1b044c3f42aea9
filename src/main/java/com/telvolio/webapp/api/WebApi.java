package com.telvolio.webapp.api;

import b.ac;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.HongbaoMode;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.modes.ThreepartyAdModel;
import com.telvolio.webapp.modes.UpdateMode;

import e.b.c_2;
import e.b.e_2;
import e.b.f;
import e.b.i;
import e.b.k;
import e.b.o;
import e.b.x;
import e.b_2;

public interface WebApi {
    @f
    @k(a = "User-Agent:App android")
    b_2<UpdateMode> getUpdateInfo(@x String url);

    @o
    @e_2
    b_2<IpBean> getIpInfo(@x String url, @c_2(a = "vno") String vno);

    @o
    @e_2
    b_2<Object> submitRedPacket(@x String url, @c_2(a = "mark") String rememberMe, @c_2(a = "inid") String info, @c_2(a = "type") String type, @c_2(a = "redpacket_id") String red_id);

    @o
    @e_2
    b_2<HongbaoMode> getRedPacket(@x String url, @c_2(a = "mark") String rememberMe, @c_2(a = "inid") String info, @c_2(a = "type") String type, @c_2(a = "deviceid") String deviceid, @c_2(a = "redpacket_id") String red_id);

    @o
    @e_2
    b_2<ThreepartyAdModel> getThreePartyAd(@x String url, @i(a = "User-Agent") String agent, @c_2(a = "mark") String mark, @c_2(a = "inid") String inId, @c_2(a = "type") String type, @c_2(a = "advtype") String advtypeStr, @c_2(a = "data") String dataStr);

    @o
    @e_2
    @k(a = "User-Agent:App android")
    b_2<UpdateMode> uploadAppVersion(@x String url, @c_2(a = "appid") String appid, @c_2(a = "version") String version, @c_2(a = "mainurl") String mainurl, @c_2(a = "jsno") String jsno, @c_2(a = "cssno") String cssno, @c_2(a = "brand") String brand, @c_2(a = "model") String model, @c_2(a = "osver") String osver);

    @f
    @k(a = "User-Agent:App android")
    b_2<AdveMode> getAdveInfo(@x String url);

    @f
    b_2<Object> getAdveInfoWithAgent(@x String url, @i(a = "User-Agent") String agent);

    @f
    b_2<ac> getNoticeList(@x String url);

    @f
    b_2<Object> getNoticeListWithAgent(@x String url, @i(a = "User-Agent") String agent);

    @f
    b_2<ac> getNoticeDetail(@x String url);
}
