package com.telnenex.estl.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothHandler {

    private static final String TAG = "BluetoothHandler";

    UUID myUUID;
    Context mContext;

    OnBlueToothData onBlueToothData;

    public BluetoothHandler(Context mContext) {
        this.mContext = mContext;
    }

    public static BluetoothHandler getNewInstance(Context context)
    {
        return new BluetoothHandler(context);
    }

    /**
     * Each call starts a new connection thread and replaces the stored callback, so the latest
     * caller receives data from every open connection.
     */
    public void listenToDevice(BluetoothDevice device, OnBlueToothData onBlueToothData) {

        this.onBlueToothData = onBlueToothData;
        myUUID = UUID.fromString("0000110A-0000-1000-8000-00805F9B34FB");
        new ConnectThread(device).start();
    }

    /**
     * Called on the connection thread, not the UI thread, so view updates must be posted back.
     */
    public interface OnBlueToothData {
        void onStringReceived(String received);
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device) {
            // Use a temporary object that is later assigned to mmSocket
            // because mmSocket is final
            BluetoothSocket tmp = null;
            mmDevice = device;

            // Get a BluetoothSocket to connect with the given BluetoothDevice
            try {
                // Any failure leaves the socket null.
                tmp = createRfcommSocket(device);
            } catch (Exception e) {
            }
            mmSocket = tmp;
        }

        public void run() {
            // Cancel discovery because it will slow down the connection
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            // No socket could be made for this device: there is nothing to connect.
            if (mmSocket == null)
                return;

            try {
                // Connect the device through the socket. This will block
                // until it succeeds or throws an exception
                mmSocket.connect();
            } catch (IOException connectException) {
                // Unable to connect; close the socket and get out,
                // retrying only if closing fails
                try {
                    mmSocket.close();
                } catch (IOException closeException) {
                    // When closing also fails, the whole connect attempt is repeated on this same
                    // thread.
                    run();
                }
                return;
            }

            // Read incoming data over the connection
            manageConnectedSocket(mmSocket);
        }

        private void manageConnectedSocket(BluetoothSocket mmSocket) {
            try {
                InputStream inputStream = mmSocket.getInputStream();
                mmSocket.getOutputStream();
                // buffer store for the stream; each chunk is at most 10240 chars
                char[] input = new char[10*1024];

                // InputStreamReader here uses the platform default charset to decode the bytes.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // Keep listening to the InputStream until an exception occurs
                while (true) {
                    // Read from the InputStream
                        int count = reader.read(input, 0, input.length);
                        // A negative count means the stream has ended, which stops this thread.
                        if (count < 0) {
                            return;
                        }
                        // Chunks follow read boundaries, so one message from the device may arrive
                        // split across several callbacks.
                        String received = String.copyValueOf(input, 0, count);
                        onBlueToothData.onStringReceived(received);

                }
            } catch (IOException e) {

            } finally {
                // The stream ended or failed: the socket and its streams are released.
                cancel();
            }
        }


        // method as public if you want to call it from anywhere
        public BluetoothSocket createRfcommSocket(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            Method m = null;
            try {
                // The socket is made through reflection on createRfcommSocket(int), using RFCOMM
                // channel 1 directly, so no service UUID is used to connect.
                m = device.getClass().getMethod(
                        "createRfcommSocket", new Class[] { int.class });
                tmp = (BluetoothSocket)m.invoke(device, 1);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e(TAG, "createRfcommSocket() failed", e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e(TAG, "createRfcommSocket() failed", e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e(TAG, "createRfcommSocket() failed", e);
            }
            // Returns null if the method is missing, cannot be accessed or throws.
            return tmp;
        }

        /** Will cancel an in-progress connection, and close the socket */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) { }
        }
    }
}
