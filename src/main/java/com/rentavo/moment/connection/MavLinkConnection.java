package com.rentavo.moment.connection;

import android.util.Log;

import com.rentavo.moment.STDroidPlannerApp;
import com.rentavo.moment.SimToo_MAVLink.Event;
import com.rentavo.moment.SimToo_MAVLink.MavLinkHandler;
import com.rentavo.moment.mavlink.messages.MavLinkMessage;
import com.rentavo.moment.protocol.MavLinkPacket;
import com.rentavo.moment.protocol.PacketParser;
import com.rentavo.moment.util.DebugLog;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one reading thread and one writing thread over the transport that the abstract I/O methods
 * provide. The state value drives both loops.
 */
public abstract class MavLinkConnection {
	private static final String TAG = MavLinkConnection.class.getSimpleName();

	protected final Logger logger;
	private final ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<String, Object>();

	private final LinkedBlockingQueue<MavLinkPacket> receiveQueue = new LinkedBlockingQueue<MavLinkPacket>();
	private final LinkedBlockingQueue<MavLinkPacket> sendQueue = new LinkedBlockingQueue<MavLinkPacket>();

	private Thread connectingThread;

	// 0: disconnected, 1: connecting, 2: connected
	private final AtomicInteger state = new AtomicInteger(0);

	// Reads from the connection and forwards the parsed packets.
	private final Runnable readingTask = new Runnable() {
		/**
		 * Read mavlink packets, and forward them to the message handler.
		 */
		@Override
		public void run() {
			Thread writeThread = null;
			configure();
			try {
				Log.d("999", "run 1");
				open();
				Log.d("999", "run 2");
				// Connected is set only after open() succeeds. The writer loop requires state 2,
				// so it must start after this.
				state.set(2);
				Log.d("999", "run 3");
				notifyDroneConnected();
				// 启动写的线程
				writeThread = new Thread(writingTask,
						"MavLinkConnection-Sending Thread");
				writeThread.start();

				PacketParser parser = new PacketParser();
				parser.stats.reset();

				// Bytes go to the parser one at a time, so a packet may span several 20-byte
				// reads.
				final byte[] packetBuffer = new byte[20];
				// Ends when disconnect() sets state to 0 or the drone closes its socket (end of
				// stream). Since read blocks, the loop exits only after the next read returns or
				// throws.
				for (int readSize; state.get() == 2; ) {
					readSize = read(packetBuffer);
					if (readSize < 0)
						break;
					handleData(parser, readSize, packetBuffer);
				}
			} catch (IOException e) {
				Log.d("999", "run 4");
				// Log the error.
				e.printStackTrace();
			} finally {
				Log.d("999", "run 5");
				if (writeThread != null && writeThread.isAlive())
					writeThread.interrupt();

				// Runs on any exit, including a failed open(), so state goes back to 0.
				disconnect();
			}
		}

		private void handleData(PacketParser parser, int readSize,
								byte[] packetBuffer) {
			// A count of zero or less carries no data and is skipped.
			if (readSize < 1)
				return;

			for (int i = 0; i < readSize; i++) {
				// Masks to 0..255, so bytes above 127 are not passed as negative ints.
				MavLinkPacket p = parser.parseByte(packetBuffer[i] & 0xFF);
				if (p != null) {
					// Notify the api of the new packet.
					MavLinkMessage msg = p.unpack();
					DebugLog.log("jiaozhun", "======handleData2========== " + msg);
					MavLinkHandler handler = new MavLinkHandler(STDroidPlannerApp.getApp().getDroneApi());
					handler.handleMessage(msg);
				}else
					DebugLog.log("xintiao","1111111111111111111111111111111111111");
			}
		}
	};

	// Takes packets from the send queue and writes them to the connection.
	private final Runnable writingTask = new Runnable() {
		@Override
		public void run() {
			try {
				int packetIndex = 0;
				while (state.get() == 2) {
					// Blocks until a packet is queued. The reading thread's interrupt ends the
					// wait.
					final MavLinkPacket packet = sendQueue.take();
					packet.seq = packetIndex;
					final byte[] packetData = packet.encode();
					try {
						write(packetData);
					} catch (IOException e) {
						// Ignoring ioexception while sending
						e.printStackTrace();

					}
					// Sequence numbers wrap at 256, so 255 is followed by 0.
					packetIndex = (packetIndex + 1) % 256;
				}
			} catch (InterruptedException e) {
				// Log the error
				logger.verbose(TAG, e.getMessage());
				return;
			}finally{
				// When the writer exits, it also tears the connection down, which stops the
				// reading loop.
				disconnect();
			}
		}
	};

	private void notifyDroneConnected(){
		DebugLog.log("999","notifyDroneEvent CONNECTED");
		STDroidPlannerApp.getApp().getDroneApi().postEvent(Event.CONNECTED);
	}

	private void  notifyDroneDisconnected(){
		DebugLog.log("999","notifyDroneEvent DISCONNECTED");
		STDroidPlannerApp.getApp().getDroneApi().postEvent(Event.DISCONNECTED);
	}

	public MavLinkConnection() {
		logger = createLogger();
	}

	protected abstract Logger createLogger();

	protected abstract int read(byte[] buffer) throws IOException;

	/**
	 * The queue is unbounded, so offer fails only at Integer.MAX_VALUE entries.
	 */
	public void sendPacket(MavLinkPacket packet) {
		// Add the packet to the sending queue for asynchronous processing.
		if (!sendQueue.offer(packet)) {
			// Check if the send queue is full
			logger.error(TAG,
					"Unable to send mavlink packet. Packet queue is full!");
		}
	}

	protected abstract void open() throws IOException;

	protected abstract void write(byte[] buffer) throws IOException;

	protected abstract void configure();

	protected abstract void close() throws IOException;

	/**
	 * Starts the mavlink connection on a background thread.
	 */
	public boolean connect() {
		// Only a move from disconnected starts a thread. Repeated calls while connecting or
		// connected do nothing.
		if (state.compareAndSet(0, 1)) {
			connectingThread = new Thread(readingTask,
					"MavLinkConnection-Connecting Thread");
			connectingThread.start();
			return true;
		}
		return false;
	}

	/**
	 * Disconnect and stops the current mavlink connection.
	 */
	public void disconnect() {
		// State 0 is set here, before close, so both loops stop. getAndSet lets only one of the
		// reading and writing threads pass when both end at once.
		if (connectingThread!=null && state.getAndSet(0) != 0) {
			try {
				// Stop the connecting thread.
				if (connectingThread.isAlive() && !connectingThread.isInterrupted())
					connectingThread.interrupt();

				// Close the port
				close();
				notifyDroneDisconnected();
				DebugLog.log("999999","MavLinkConnection=================== reportDisconnect");

			} catch (IOException e) {
				// Log the error
				e.printStackTrace();
			}

		}
	}
}
