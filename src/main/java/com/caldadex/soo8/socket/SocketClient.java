/*
 * Keeps one TCP connection to a host and port, sends queued request byte arrays from a sender
 * thread, and parses framed replies on a receiver thread that the sender starts once the socket is
 * open. Each reply with a "GP" or "MB" check is split into its header, body and parameter fields,
 * and these are posted as raw byte arrays in a Bundle to the Handler given to setCallback. A
 * failed connect or write waits RECONNECT_DELAY and calls connect() again, which stops both
 * threads, closes the socket and starts over. A watchdog message, armed after each write when
 * timeout is positive, also calls connect() unless a reply with command "1202" cancels it first.
 */
package com.caldadex.soo8.socket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caldadex.soo8.socketutils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * connect() can be reached from the caller, the sender, the receiver and the watchdog handler, and
 * each call replaces the socket and both threads.
 */
public class SocketClient {

    /**
     * 主机IP地址
     */
    public static final String EXTRA_SOCKET_HOST = "extra_socket_host";
    /**
     * 端口号
     */
    public static final String EXTRA_SOCKET_PORT = "extra_socket_port";
    /**
     * 收到的消息 - 校验标识（2字节）
     */
    public static final String EXTRA_MSG_CHECK = "extra_msg_check";
    /**
     * 收到的消息 - 消息主体长度（2字节）
     */
    public static final String EXTRA_MSG_BODYLEN = "extra_msg_bodylen";
    /**
     * 收到的消息 - 命令标识（2字节）
     */
    public static final String EXTRA_MSG_COMMENT = "extra_msg_comment";
    /**
     * 收到的消息 - sessionID（16字节）
     */
    public static final String EXTRA_MSG_SESSIONID = "extra_msg_sessionid";
    /**
     * 收到的消息 - 消息参数（不定长）
     */
    public static final String EXTRA_MSG_PARAMS = "extra_msg_params";
    /**
     * 收到的消息 - 消息参数长度（4字节）
     */
    public static final String EXTRA_MSG_PARAMS_LEN = "extra_msg_params_len";
    /**
     * 收到的消息 - 保留（2字节）
     */
    public static final String EXTRA_MSG_RESERVATIONS = "extra_msg_reservations";
    /**
     * 收到的消息 - 协议版本
     */
    public static final String EXTRA_MSG_VERSION = "extra_msg_version";

    private static final String TAG = "SocketClient";
    /**
     * Milliseconds the sender sleeps after a failed connect or write before it calls connect()
     * again.
     */
    private static final int RECONNECT_DELAY = 2000;
    
    private String hostName;
    private int portName;
    private Socket socket;
    private SendDataThread sendThread;
    private ReceiveDataThread receiveThread;
    /**
     * sendData adds at the head and the sender removes from the tail, so requests leave in the
     * order they were queued: after sending A then B the list is [B, A] and A goes out first.
     */
    private LinkedList<byte[]> sendDataList = new LinkedList<byte[]>();
    
    private Handler callback;
    /**
     * Monitor that guards sendDataList for adding and removing.
     */
    private Object lock = new Object();
    /**
     * Held while the socket is opened and the receiver is started, and around each write, so that
     * a write never overlaps socket setup.
     */
    private ReentrantLock reentrantLock = new ReentrantLock();

    /**
     * Formatted time of the last successful write; it is used only in a log line.
     */
    private String mDate;
    /**
     * Watchdog delay in milliseconds; zero or less turns the watchdog off.
     */
    private long timeout;


    Context context;


    public SocketClient(String hostName, int portName, long timeout) {
        this.hostName = hostName;
        this.portName = portName;
        this.timeout = timeout;
    }

    /**
     * disconnect(true) stops the old threads, closes the socket and drops queued requests before
     * the new sender starts, and that sender opens the socket itself; synchronized keeps two calls
     * from interleaving.
     */
    public synchronized void connect() {
        Log.d(TAG, "=========== connect ==========");
        disconnect(true); // 清空数据
        sendThread = new SendDataThread();
        sendThread.start();
    }

    /**
     * Handler() binds to the Looper of the thread that constructs SocketClient, so that thread
     * needs a Looper, and the watchdog's connect() runs on it.
     */
    private Handler upLoadhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i("Socket_log","一分钟没有接收到返回数据调用connect()");
                    connect();
                    break;
            }
        }
    }; 	
    
    /**
     * True only while a socket object exists and has connected; disconnect sets socket to null, so
     * this then returns false.
     */
    public boolean isConnected() {
        Log.i("Socket_log","socket是否连接："+(socket != null && socket.isConnected()));
        return socket != null && socket.isConnected();
    }
    
    /**
     * 发送一条协议指令
     * @param request 请求字节数组
     */
    public void sendData(byte request[]) {
        
        // A sender that has stopped no longer drains the list; connecting again starts a fresh
        // sender. This runs before the request is queued, because connect's disconnect(true)
        // clears the list.
        if (sendThread != null && sendThread.stop) { // 发送线程已经停止
            Log.i("Socket_log","sendThread.stop==true,connect()");
            connect(); // 重新连接
        }
        
        // The request is added under lock, and notifyAll wakes any thread that is waiting on it.
        synchronized (lock) {
            sendDataList.addFirst(request);
            lock.notifyAll();
        }
    }
    
    /**
     * 设置消息回调
     * @param callback 消息回调
     */
    public void setCallback(Handler callback) {
        this.callback = callback;
    }
    
    /**
     * 断开连接
     * @param clearData 是否清空数据
     */
    public void disconnect(boolean clearData) {
        // Stop flags and interrupts end both loops, and closing the socket also makes a read that
        // is blocked in the receiver return with an exception.
        Log.d(TAG, "=========== disconnect ==========");
        
        if (clearData) {
            sendDataList.clear();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
        
        if (sendThread != null) { 
            sendThread.setStop(true);
            sendThread.interrupt();
        }
        if (receiveThread != null) { 
            receiveThread.setStop(true);
            receiveThread.interrupt();
        }
        if (socket != null) { 
            try {
                socket.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            socket = null; 
        }
    }
    
    /**
     * 发送数据线程类
     */
    class SendDataThread extends Thread {
        
        /**
         * Set by disconnect; the send loop checks it on each pass, and sendData checks it to
         * decide whether to reconnect.
         */
        boolean stop;
        
        public void setStop(boolean stop) {
            this.stop = stop;
        }
        
        public void run() {
            super.run();
            
            // Held until the socket is connected and the receiver has started, so no write from an
            // older sender can run in between.
            reentrantLock.lock();
            try {
                socket = new Socket(hostName, portName);
                Log.i("Socket_log","new Socket = "+hostName+portName);
                socket.setSendBufferSize(1024 * 1024);
                socket.setReceiveBufferSize(1024 * 1024);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                socket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
                socket = null;
            }
            
            // On failure the lock is released before sleeping; an interrupt during the sleep, such
            // as from disconnect, skips the retry, and otherwise connect() tries again after
            // RECONNECT_DELAY.
            if (socket == null || !socket.isConnected()) { 
                reentrantLock.unlock();
                try {
                    Thread.sleep(RECONNECT_DELAY);
                    Log.i("Socket_log","!socket.isConnected(),connect()");
                    connect(); 
                }
                catch (InterruptedException e) {
                }
                return; 
            }
            // The receiver starts only after a connected socket exists, because it reads from that
            // field at once.
            receiveThread = new ReceiveDataThread();
            receiveThread.start(); 
            reentrantLock.unlock();

            OutputStream os = null;
            try {
                while(!stop) { 
                    byte data[] = null;
                    synchronized (lock) {
                        // When the queue is empty nothing is sent on that pass, and the loop
                        // checks again until stop is set.
                        if (sendDataList.size() == 0) { 
                            if (stop) 
                                break;
                            else 
                                continue; 
                        }
                        data = sendDataList.removeLast(); 
                    }
                    
                    if (data != null) {
                        Log.d(TAG, "============== SocketClient sendData ============== ");
                        reentrantLock.lock();
                        try {
                        // The write runs under reentrantLock and the lock is freed in finally,
                        // even if the write throws.
                        os = socket.getOutputStream(); 
                        Log.d(TAG, "sendData = " + ByteUtil.byte2hex(data));
                        os.write(data); 
                        os.flush(); 
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                        mDate = formatter.format(curDate);
                        Log.i(TAG,"请求数据 = Socket是否连接="+isConnected()+"--"+mDate+"----------["+ByteUtil.byte2hex(data)+"]");
                        } finally {
                        reentrantLock.unlock();
                        }
                        // Example with timeout 60000: a write at t=0 schedules message 0 for
                        // t=60s, and later writes don't move it while it is pending; a "1202"
                        // reply removes it, or else connect() runs when it fires.
                        if (timeout>0&&!upLoadhandler.hasMessages(0))
                        upLoadhandler.sendEmptyMessageDelayed(0, timeout);
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace(); 
                // Unlocks only if this thread still holds the lock, because unlock() without
                // holding it throws IllegalMonitorStateException.
                if (reentrantLock.isHeldByCurrentThread())
                    reentrantLock.unlock(); 
                try {
                    Thread.sleep(RECONNECT_DELAY); 
                    Log.i("Socket_log","IOException,connect()");
                    connect(); 
                }
                catch (InterruptedException e1) {
                }
            } 
            finally {
                if (os != null) {
                    try {
                        os.close();
                    }
                    catch (IOException e) {
                    }
                }
            }
        }
    }
    
    /**
     * 接收数据线程类
     */
    class ReceiveDataThread extends Thread {
        
        /**
         * Set by disconnect; the receive loop checks it before each frame.
         */
        boolean stop;
        
        public void setStop(boolean stop) {
            this.stop = stop;
        }

        public void run() {
            super.run();
            try {
                while (!stop) {
                    // A null socket means a disconnect happened, so this receiver asks for a new
                    // connection and ends.
                    if (socket == null || socket.getInputStream() == null) { // 已经断开连接了

                        Log.d("Socket_log","解析线程中socket==null,重新连接socket");
                        connect();
                        return;
                    }
                    InputStream inputStream = socket.getInputStream();
                    int length = -1;
                    // Header layout: bytes 0–1 are the check mark and bytes 2–3 are the body
                    // length.
                    byte[] headBuff = new byte[4]; // 消息头
                    
                    try {
                        // An IOException, for example from a closed socket, is only logged and
                        // leaves length at -1, so the check below ends the loop.
                        length = inputStream.read(headBuff);
                    } catch (IOException e) {
                        Log.d(TAG, e.getMessage() + "--");
                    }
                    
                    // At end of stream the receiver ends without reconnecting on its own.
                    if (length == -1) { 
                        break;
                    }
                    // After a short header read the bytes already read are dropped and the next
                    // pass reads a new header.
                    if (length < headBuff.length) {
                        Log.d(TAG, "head length === " + length); 
                        continue;
                    }
                    
                    byte[] check = ByteUtil.subBytes(headBuff, 0, 2); 
                    String checkStr = new String(check); 
                    // Frames whose first two bytes do not decode to "GP" or "MB" are logged and
                    // skipped, and the next header is read.
                    if (checkStr.equals("GP") || checkStr.equals("MB")) {
         
                        byte[] bodyByts = ByteUtil.subBytes(headBuff, 2, 2);
                        int bodyLength = ByteUtil.toInt16(bodyByts);
                        if (bodyLength == 0) {
                            Log.d(TAG, "bodyLength === 0 continue; ");
                            continue;
                        }
                        // 26 is the size of the fixed body fields: version 2 + sessionID 16 +
                        // command 2 + parameter length 4 + reserved 2 bytes.
                        if (bodyLength < 26) {
                            Log.d(TAG, "bodyLength === " + bodyLength + " continue; ");
                            continue;
                        }

                        byte[] body = new byte[bodyLength]; // 消息主体
                        // A single read may return fewer bytes than asked for, so reads repeat
                        // until the whole body has arrived or the stream ends.
                        length = 0;
                        while (length < body.length) {
                            int n = inputStream.read(body, length, body.length - length);
                            if (n == -1) {
                                length = -1;
                                break;
                            }
                            length += n;
                        }
                        if (length == -1) { // 读取到最后
                            break;
                        }
                        if (length < body.length) { 
                            continue;
                        }

                        // The fields sit at offsets 0, 2, 18, 20 and 24; in a body longer than 26
                        // bytes, the rest is read but not used.
                        byte[] versionByts = ByteUtil.subBytes(body, 0, 2); 
                        byte[] sessionid = ByteUtil.subBytes(body, 2, 16); 
                        byte[] com = ByteUtil.subBytes(body, 18, 2); 
                        byte[] sizeBytes = ByteUtil.subBytes(body, 20, 4); 
                        byte[] reservations = ByteUtil.subBytes(body, 24, 2); 

                        // The parameters come after the body on the stream, and their count is
                        // taken from this 4-byte field.
                        int parameSize = ByteUtil.toInt(sizeBytes); 

                        byte[] parame = {}; // 消息体参数
                        parame = readParams(inputStream, parameSize);
                        // readParams returns an empty array on failure, so with parameSize 10 and
                        // a stream that ends after 4 bytes this compares 0 with 10 and skips the
                        // frame.
                        if (parame.length != parameSize) { 
                            Log.d(TAG, "Read params package illegal! parame.length === " + parame.length + ", size =" + parameSize);
                            continue;
                        }

                        Log.d(TAG, "check === " + checkStr);
                        Log.d(TAG, "bodyLength === " + bodyLength);
                        Log.d(TAG, "version === " + ByteUtil.toInt16(versionByts));
                        Log.d(TAG, "sessionid === " + ByteUtil.byte2hex(sessionid));
                        Log.d(TAG, "command === " + ByteUtil.byte2hex(com));
                        Log.d(TAG, "parameSize === " + parameSize + ", bytes === " + sizeBytes[0] + ", " + sizeBytes[1] + ", " + sizeBytes[2] + ", " + sizeBytes[3]);
                        Log.d(TAG, "parame === " + parame.length);

                        // The command is compared as the hex text of its two bytes; "1202" cancels
                        // the pending watchdog message.
                        if (ByteUtil.byte2hex(com).equals("1202")){
                            upLoadhandler.removeMessages(0);
                        }

                        if (ByteUtil.byte2hex(com).equals("8002")){
                            Log.i("Socket_log","调用注销成功");
                        }

                        if (ByteUtil.byte2hex(com).equals("8033")){
                            Log.i("0810","调用设置限速成功");
                        }

                        Log.i("0810", "调用"+ByteUtil.byte2hex(com));
                        if (callback != null) { // 回调通知收到数据
                            // The message uses what 0, and the Bundle carries each field as raw
                            // bytes under the EXTRA_ keys, so the receiving Handler decodes them
                            // itself.
                            Message msg = callback.obtainMessage(0); // 消息ID为0
                            Bundle bundle = new Bundle(); 
                            bundle.putString(EXTRA_SOCKET_HOST, hostName); 
                            bundle.putInt(EXTRA_SOCKET_PORT, portName); 
                            bundle.putByteArray(EXTRA_MSG_CHECK, check); 
                            bundle.putByteArray(EXTRA_MSG_BODYLEN, bodyByts); 
                            bundle.putByteArray(EXTRA_MSG_COMMENT, com); 
                            bundle.putByteArray(EXTRA_MSG_SESSIONID, sessionid); 
                            bundle.putByteArray(EXTRA_MSG_PARAMS, parame); 
                            bundle.putByteArray(EXTRA_MSG_PARAMS_LEN, sizeBytes); 
                            bundle.putByteArray(EXTRA_MSG_RESERVATIONS, reservations); 
                            bundle.putByteArray(EXTRA_MSG_VERSION, versionByts); 
                            msg.setData(bundle); 
                            callback.sendMessage(msg); 
                        }
                        
                    } else {
                        Log.d(TAG, "check === " + checkStr);
                    }
                } 
            } 
            catch (IOException e) { 
                e.printStackTrace();
            } 
        } 
        
        /**
         * 读取消息主体参数，读取失败时返回空数组
         */
        private byte[] readParams(InputStream inputStream, int byteSize) throws IOException {
            
            // A size of zero gives an empty array that matches parameSize; a negative size also
            // gives empty, which fails the caller's length check.
            if (byteSize <= 0) { 
                return new byte[0]; 
            } 
            
            byte[] data = new byte[0];
            ByteArrayOutputStream outPutStream = null;
            try {
                byte[] datas = new byte[256];
                int size = 0;
                outPutStream = new ByteArrayOutputStream();
                do {
                    // Reads in chunks of at most 256 bytes without reading past byteSize: for 600
                    // bytes the reads ask for 256, 256 and then 88.
                    int len = inputStream.read(datas, 0, Math.min(datas.length, byteSize - size)); 
                    if (len == -1) {
                        // The catch below handles this exception, so the caller gets an empty
                        // array instead of an exception.
                        throw new IOException("Socket is disconnected!");
                    } 
                    outPutStream.write(datas, 0, len); 
                    size += len; 
                    // Stops once byteSize bytes have arrived; shorter reads keep reading.
                    if (size == byteSize) { 
                        data = outPutStream.toByteArray();
                        break;
                    }
                }
                while (true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != outPutStream) { 
                    try {
                        outPutStream.close(); 
                    }
                    catch (IOException e) {
                    } 
                }
            }
            
            return data; 
        } 
    } 
}
