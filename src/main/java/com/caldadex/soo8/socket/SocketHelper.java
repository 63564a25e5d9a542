/*
 * Builds binary request frames for a socket protocol and, in some methods, sends them. The get
 * methods turn string or byte inputs into RequestParameBean entries, where the logo is the entry's
 * position and the length is the data size plus 7. They wrap these entries in a RequestBody
 * through getRequestBody, or in an UploadRequestBean for images, and return the bean unsent, or
 * null when login or speed-limit input is empty. The other four methods assemble the same kind of
 * header themselves, pack it with JavaStruct and write the bytes to the socket's output stream.
 * Each parameter's binary must be set before its length, and every parameter before the header's
 * mParameSize, because both lengths are recomputed from the data. Every method is static and keeps
 * no state between calls.
 */
package com.caldadex.soo8.socket;

import android.text.TextUtils;

import com.caldadex.soo8.socket.bean.RequestBody;
import com.caldadex.soo8.socket.bean.RequestParameBean;
import com.caldadex.soo8.socket.bean.UploadRequestBean;
import com.caldadex.soo8.socketutils.ByteUtil;
import com.caldadex.soo8.socketutils.CoderUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import struct.JavaStruct;
import struct.StructException;

/**
 * 对Socket操作的工具类
 *
 */
public class SocketHelper {

    /**
     * 登录
     *
     * @param userid
     * @param username
     * @param password
     * @return
     */
    public static RequestBody getLoginRequest(String userid, String username,
                                              String password) {
        // All three credentials must be non-empty; otherwise the method returns null instead of a
        // request, so callers must null-check the result.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
            return null;
        }

    /* 用户的登录参数	userid	username	password	区域节点码	区域节点名称	行业节点码	行业节点名称	系统编码  */
        String Login_UserId = userid;
        String Login_UserName = username;
        String Login_Password = password;
        // The remaining five values are fixed literals; their place in the values array below
        // decides which parameter logo each one gets.
        String Login_AreaCode = "1";
        String Login_AreaName = "123123";
        String Login_HangyeCode = "2";
        String Login_HangyeName = "123123";
        String Login_SystemCode = "008";
        // Array order is wire order: index i becomes the parameter's logo, so the user id is logo
        // 0 and the system code is logo 7.
        String[] values = {Login_UserId, Login_UserName, Login_Password,
                Login_AreaCode, Login_AreaName, Login_HangyeCode,
                Login_HangyeName, Login_SystemCode};

        RequestParameBean[] parame_login = new RequestParameBean[values.length];

        // A short counter lets i go straight into the short field mParameLogo without a cast.
        for (short i = 0; i < values.length; i++) {
            RequestParameBean mParameBean = new RequestParameBean();
            try {
                // GBK encodes each ASCII character as one byte, so "008" becomes 3 bytes.
                mParameBean.mParameBinary = values[i].getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The length is taken only after the binary is set, because getmParameLength reads
            // mParameBinary; for "008" it is 3 + 7 = 10.
            mParameBean.mParameLength = mParameBean.getmParameLength();
            mParameBean.mParameLogo = i;
            // Type 1 is the code used here for GBK text; subscribe and upload use 6 for int bytes
            // and 8 for raw data.
            mParameBean.mParameType = 1;
            parame_login[i] = mParameBean;
        }

        // Login is command 0x01 and has no session id yet, so the header keeps its default 16-byte
        // session field.
        return getRequestBody("GP", 0x01, parame_login, null);
    }

    /**
     * 限速
     *
     * @param DeviceId
     * @param SubCommand
     * @param Value
     * @param sessionid
     * @return
     */
    public static RequestBody getSpeedLimitRequest(String DeviceId,
                                                   String SubCommand, String Value, byte[] sessionid) {
        // Only the three strings are checked; sessionid may be null, and getRequestBody then
        // leaves the default session field in place.
        if (TextUtils.isEmpty(DeviceId) || TextUtils.isEmpty(SubCommand)
                || TextUtils.isEmpty(Value)) {
            return null;
        }

        String SpeedLimit_DeviceId = DeviceId;
        String SpeedLimit_SubCommand = SubCommand;
        String SpeedLimit_Value = Value;
        // Parameter logos follow this order: device 0, sub-command 1, value 2.
        String[] values = {SpeedLimit_DeviceId, SpeedLimit_SubCommand, SpeedLimit_Value};

        RequestParameBean[] parame_speedlimit = new RequestParameBean[values.length];

        for (short i = 0; i < values.length; i++) {
            RequestParameBean mParameBean = new RequestParameBean();
            try {
                mParameBean.mParameBinary = values[i].getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mParameBean.mParameLength = mParameBean.getmParameLength();
            mParameBean.mParameLogo = i;
            mParameBean.mParameType = 1;
            parame_speedlimit[i] = mParameBean;
        }

        // The per-parameter steps are the same as for login, sent under command 0x33 with the
        // caller's session id.
        return getRequestBody("GP", 0x33, parame_speedlimit, sessionid);
    }

    /**
     * 订阅
     *
     * @param sessionid
     * @param subscribePeople
     * @param subscribeQquipment
     * @return
     */
    public static RequestBody getSubscribeRequest(byte[] sessionid,
                                                  String subscribePeople, String subscribeQquipment) {
        RequestParameBean[] parame_subscribe = new RequestParameBean[2];
        // Parameter 0 carries this int 300 as type 6, in the byte form produced by
        // ByteUtil.intToByteArray1.
        int time = 300;
        StringBuffer mStringBuffer = new StringBuffer();
        // Builds one comma-joined string: ("A", "B") gives "A,B", a single non-null input appears
        // alone, and two nulls give "". The empty string still goes out as a type 1 parameter of
        // length 0 + 7 = 7.
        if (subscribePeople != null) {
            mStringBuffer.append(subscribePeople);
            if (subscribeQquipment != null) {
                mStringBuffer.append(",");
                mStringBuffer.append(subscribeQquipment);
            }
        } else if (subscribeQquipment != null) {
            mStringBuffer.append(subscribeQquipment);
        }
        String driverid = mStringBuffer.toString();
        RequestParameBean mParameBean0 = new RequestParameBean();
        mParameBean0.mParameBinary = ByteUtil.intToByteArray1(time);
        mParameBean0.mParameLength = mParameBean0.getmParameLength();
        mParameBean0.mParameLogo = 0;
        mParameBean0.mParameType = 6;

        RequestParameBean mParameBean1 = new RequestParameBean();
        try {
            mParameBean1.mParameBinary = driverid.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mParameBean1.mParameLength = mParameBean1.getmParameLength();
        mParameBean1.mParameLogo = 1;
        mParameBean1.mParameType = 1;
        // Entries are stored at the index equal to their logo, so getParamebyte and packing see
        // them in the order 0, 1.
        parame_subscribe[0] = mParameBean0;
        parame_subscribe[1] = mParameBean1;
        return getRequestBody("GP", 0x03, parame_subscribe, sessionid);
    }

    /**
     * 心跳
     *
     * @return
     */
    public static RequestBody getHeartBeatRequest() {

        // Heartbeat (0x04) and logoff (0x02) carry no parameters, so getRequestBody skips
        // getParamebyte and mParameSize keeps its default 0.
        return getRequestBody("GP", 0x04, null, null);
    }

    /**
     * 注销
     *
     * @return
     */
    public static RequestBody getLogOffRequest() {
        return getRequestBody("GP", 0x02, null, null);
    }

    /**
     * 构造请求体，校验码固定为"GP"
     *
     * @param check
     * @param command
     * @param parame
     * @param sessionid
     * @return
     */
    public static RequestBody getRequestBody(String check, int command,
                                             RequestParameBean[] parame, byte[] sessionid) {
        RequestBody request = new RequestBody();
        // The two check bytes are the ASCII codes of the letters G and P, narrowed from int to
        // byte.
        int[] checkCodes = CoderUtils.string2ASCII("GP");
        byte[] checkBytes = new byte[]{(byte) checkCodes[0],
                (byte) checkCodes[1]};
        request.mCheck = checkBytes;
        request.parame = parame;
        request.mCommand = (short) command;
        // mBodyLength is the fixed 26 from getBodyLength and does not grow with the parameters;
        // their total size goes into mParameSize instead.
        request.mBodyLength = request.getBodyLength();
        // The guard is needed because getParamebyte loops over parame and cannot run on null.
        if (parame != null) {
            request.mParameSize = request.getParamebyte();
        }
        // A null session id keeps the bean's own 16-byte array, so the packed header size stays
        // the same.
        if (sessionid != null) {
            request.mSessionID = sessionid;
        }

        return request;

    }

    /**
     * 上传图片
     *
     * @param mParameBinary
     * @return
     */
    public static UploadRequestBean getUploadRequest(byte[] mParameBinary) {

        // Parameter 0 is the int 1 as type 6; parameter 1 is the caller's bytes unchanged as type
        // 8, so its length is the data length + 7.
        RequestParameBean[] parame_updata = new RequestParameBean[2];
        RequestParameBean mParameBean1 = new RequestParameBean();
        mParameBean1.mParameBinary = ByteUtil.intToByteArray1(1);
        mParameBean1.mParameLength = mParameBean1.getmParameLength();
        mParameBean1.mParameLogo = 0;
        mParameBean1.mParameType = 6;

        RequestParameBean mParameBean2 = new RequestParameBean();
        mParameBean2.mParameBinary = mParameBinary;
        mParameBean2.mParameLength = mParameBean2.getmParameLength();
        mParameBean2.mParameLogo = 1;
        mParameBean2.mParameType = 8;

        parame_updata[0] = mParameBean1;
        parame_updata[1] = mParameBean2;

        UploadRequestBean mUploadRequestBean = new UploadRequestBean();
        // Upload frames use the check code "MB" and command 0x1201 instead of "GP", and no session
        // id is set.
        int[] checkCodes = CoderUtils.string2ASCII("MB");
        byte[] checkBytes = new byte[]{(byte) checkCodes[0],
                (byte) checkCodes[1]};
        mUploadRequestBean.mCheck = checkBytes;
        mUploadRequestBean.parame = parame_updata;
        mUploadRequestBean.mCommand = (short) 0x1201;
        mUploadRequestBean.mBodyLength = mUploadRequestBean.getBodyLength();
        // This runs after parame is assigned because getParamebyte reads it; with a 1000-byte
        // image the second parameter alone counts 1007.
        mUploadRequestBean.mParameSize = mUploadRequestBean.getParamebyte();
        return mUploadRequestBean;

    }

    /**
     * 登录
     *
     * @param socket
     * @param parame
     */
    public static void loginRequest(Socket socket, RequestParameBean[] parame) {

        // A null socket gives nowhere to write, so nothing is built or sent.
        if (socket == null) {
            return;
        }

        RequestBody mLoginRequestBean = new RequestBody();
        int[] checkCodes = CoderUtils.string2ASCII("GP");
        byte[] checkBytes = new byte[]{(byte) checkCodes[0],
                (byte) checkCodes[1]};
        mLoginRequestBean.mCheck = checkBytes;
        mLoginRequestBean.parame = parame;
        // The header steps match getRequestBody, but parame must be non-null here because
        // getParamebyte is called without a guard.
        mLoginRequestBean.mCommand = (short) 0x01;
        mLoginRequestBean.mBodyLength = mLoginRequestBean.getBodyLength();
        mLoginRequestBean.mParameSize = mLoginRequestBean.getParamebyte();
        // bytes stays null when packing throws, which turns the write below into a no-op.
        byte[] bytes = null;
        if (mLoginRequestBean != null) {
            try {
                if (JavaStruct.pack(mLoginRequestBean) != null) {
                    bytes = JavaStruct.pack(mLoginRequestBean);
                }
            } catch (StructException e1) {
                e1.printStackTrace();
            }
        }
        // IO errors are printed and not rethrown; the method returns normally whether or not the
        // frame was written.
        try {
            OutputStream outStream = null;
            outStream = socket.getOutputStream();
            if (outStream != null && bytes != null) {
                outStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传图片
     *
     * @param socket
     * @param data
     */
    public static void uploadRequest(Socket socket, byte[] data) {
        // Builds the same upload frame as getUploadRequest, then packs and writes it in one step;
        // socket must be non-null because getOutputStream is called on it directly.
        byte[] bytes = null;
        RequestParameBean[] parame_updata = new RequestParameBean[2];
        RequestParameBean mParameBean1 = new RequestParameBean();
        mParameBean1.mParameBinary = ByteUtil.intToByteArray1(1);
        mParameBean1.mParameLength = mParameBean1.getmParameLength();
        mParameBean1.mParameLogo = 0;
        mParameBean1.mParameType = 6;

        RequestParameBean mParameBean2 = new RequestParameBean();
        mParameBean2.mParameBinary = data;
        mParameBean2.mParameLength = mParameBean2.getmParameLength();
        mParameBean2.mParameLogo = 1;
        mParameBean2.mParameType = 8;

        parame_updata[0] = mParameBean1;
        parame_updata[1] = mParameBean2;

        UploadRequestBean mUploadRequestBean = new UploadRequestBean();
        int[] checkCodes = CoderUtils.string2ASCII("MB");
        byte[] checkBytes = new byte[]{(byte) checkCodes[0],
                (byte) checkCodes[1]};
        mUploadRequestBean.mCheck = checkBytes;
        mUploadRequestBean.parame = parame_updata;
        mUploadRequestBean.mCommand = (short) 0x1201;
        mUploadRequestBean.mBodyLength = mUploadRequestBean.getBodyLength();
        mUploadRequestBean.mParameSize = mUploadRequestBean.getParamebyte();
        try {
            // If packing throws, bytes stays null and nothing is written below.
            bytes = JavaStruct.pack(mUploadRequestBean);
        } catch (StructException e1) {
            e1.printStackTrace();
        }

        try {
            OutputStream outStream = null;
            outStream = socket.getOutputStream();
            if (outStream != null && bytes != null) {
                outStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 订阅
     *
     * @param socket
     * @param parame
     * @param sessionid
     */
    public static void SubscribeRequest(Socket socket,
                                        RequestParameBean[] parame, byte[] sessionid) {

        if (socket == null) {
            return;
        }
        RequestBody SubscribeRequestBean = new RequestBody();
        int[] checkCodes = CoderUtils.string2ASCII("GP");
        byte[] checkBytes = new byte[]{(byte) checkCodes[0],
                (byte) checkCodes[1]};
        SubscribeRequestBean.mCheck = checkBytes;
        SubscribeRequestBean.parame = parame;
        // The command is 0x03, as in getSubscribeRequest, but the caller supplies the parameters
        // already built, and they must be non-null for getParamebyte.
        SubscribeRequestBean.mCommand = (short) 0x03;
        SubscribeRequestBean.mBodyLength = SubscribeRequestBean.getBodyLength();
        SubscribeRequestBean.mParameSize = SubscribeRequestBean.getParamebyte();
        SubscribeRequestBean.mSessionID = sessionid;
        byte[] bytes = null;
        if (SubscribeRequestBean != null) {
            try {
                if (JavaStruct.pack(SubscribeRequestBean) != null) {
                    bytes = JavaStruct.pack(SubscribeRequestBean);
                }
            } catch (StructException e1) {
                e1.printStackTrace();
            }
        }
        try {
            OutputStream outStream = null;
            outStream = socket.getOutputStream();
            if (outStream != null && bytes != null) {
                outStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 心跳
     *
     * @param socket
     */
    public static void HeartBeatRequest(Socket socket) {
        // Neither parameters nor a session id are set, so mParameSize stays 0; socket must be
        // non-null because it is used without a check.
        RequestBody HeartBeatRequestBean = new RequestBody();
        int[] checkCodes = CoderUtils.string2ASCII("GP");
        byte[] checkBytes = new byte[]{(byte) checkCodes[0],
                (byte) checkCodes[1]};
        HeartBeatRequestBean.mCheck = checkBytes;
        HeartBeatRequestBean.mCommand = (short) 0x04;
        HeartBeatRequestBean.mBodyLength = HeartBeatRequestBean.getBodyLength();
        byte[] bytes = null;
        if (HeartBeatRequestBean != null) {
            try {
                if (JavaStruct.pack(HeartBeatRequestBean) != null) {
                    bytes = JavaStruct.pack(HeartBeatRequestBean);
                }
            } catch (StructException e1) {
                e1.printStackTrace();
            }
        }
        try {
            OutputStream outStream = null;
            outStream = socket.getOutputStream();
            if (outStream != null && bytes != null) {
                outStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
