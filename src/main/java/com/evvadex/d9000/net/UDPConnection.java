/*
 * Static UDP client shared by the whole app. SetConnection binds the local port, sets the server
 * address and starts a listener thread that hands the server's datagrams to the registered
 * UdpEvent. SendData sends to the current server address, and CloseConnection stops the listener
 * and closes the socket. SetClientPort must run before SetConnection, because the socket is bound
 * there. StartSearch points the server address at a broadcast address and turns on matching of a
 * fixed announce datagram, whose sender then becomes the server.
 */
package com.evvadex.d9000.net;

import com.evvadex.d9000.event.UdpEvent;
import com.evvadex.d9000.log.TraceLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPConnection {
	private static DatagramSocket client;
	public static boolean isConnected ;
	private static int LocalPort = 6667; //客户端口
	private static int ServerPort = 6666; //服务器端口
	private static InetAddress ServerIP ; //服务器IP
	private static int BufferLength = 1024 ; //缓存
	private static UdpEvent cListener;
	private static boolean isSearching;
	
	public static void SetServer(InetAddress IP){
		ServerIP = IP;
	}
	
	public static void SetServerPort(int port){
		// Only 1 to 65535 is kept; 0 or 65536 leave the previous port in place.
		if(port >0 &&port <65536){
			ServerPort =port;
		}
	}
	
	public static void SetClientPort(int port){
		if(port>0 && port < 65536){
			LocalPort =port;
		}
	}
	
	/**
	 * Call this after SetConnection, which overwrites ServerIP. An unresolvable name returns false
	 * and leaves searching off.
	 */
	public static boolean StartSearch(String BroadCast){
		try {
			InetAddress ip = InetAddress.getByName(BroadCast);
			SetServer(ip);
			isSearching =true;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean SetConnection(String ServerAddress,int ServerPort){
		try { 
			client = new DatagramSocket(LocalPort); 

			ServerIP = InetAddress.getByName(ServerAddress);
			UDPConnection.ServerPort = ServerPort;
			isConnected =true;
		} catch (SocketException e) { 
			isConnected =false;
			e.printStackTrace();
		}  catch (UnknownHostException e) {
			isConnected =false;
			e.printStackTrace();
		}
		//启动包监听器
		if(isConnected==false){
			return false;
		}
		new Thread(){
			public void run(){
				isConnected =true;
				while(isConnected==true){
					byte[] packetData = new byte[BufferLength];
					try {
						DatagramPacket packet = new DatagramPacket(packetData,BufferLength);
						client.receive(packet);
						// While searching, a 13-byte datagram starting with these five fixed bytes
						// makes its sender the server. The check below then accepts it, and later
						// packets from that sender, if they come from ServerPort.
						if(isSearching && packet.getLength() == 13 && (packet.getData()[0] & 0xFF) == 0xFF && (packet.getData()[1] & 0xFF) == 0xFF && (packet.getData()[2] & 0xFF) == 11 && (packet.getData()[3] & 0xFF) == 0 && (packet.getData()[4] & 0xFF) == 12) {
							SetServer(packet.getAddress());
						}
						// Datagrams from any other address or port are dropped without notice.
						if(packet.getPort()==ServerPort&&packet.getAddress().equals(ServerIP)){
							// Copies only the received length, so the listener gets e.g. 13 bytes
							// rather than the 1024-byte buffer. Longer datagrams arrive cut to
							// BufferLength.
							byte[] data = new byte[packet.getLength()];
							for(int i =0 ;i<data.length;++i){
								data[i] = (byte)(packet.getData()[i] & 0xFF);
							}
							if(cListener!=null){
								cListener.onReceiveData(data);
							}
						}
					} catch (IOException e) {
						// After CloseConnection the blocked receive throws and is logged here, and
						// the loop then ends because isConnected is false.
						TraceLog.Print("UDP Listener receive error");
					} 
				}
			}
		}.start();
		return isConnected;
	}
	
	public static void SetListener(UdpEvent listener){
		cListener = listener;
	}
	
	public static synchronized void SendData(final byte[] data){
		// Each call sends from its own thread, so this code does not fix the order of datagrams
		// from back-to-back calls.
		new Thread(){
			public void run(){
				try {
					DatagramPacket packet = new DatagramPacket(data,data.length,ServerIP,ServerPort);
					client.send(packet);
				} catch (Exception e) {
					System.out.println("Client: Send error!\n");
				}  
			}
		}.start();
	}
	
	public static void CloseConnection(){
		isConnected =false;
		client.close();
	}

	public static int getLocalPort() {
		return LocalPort;
	}
	
}
