/*
 * Measures download speed by reading the given URLs in turn on a worker thread for timeLength
 * seconds, and reports results through BackCall via the Handler. start resets the shared counters
 * and launches the download thread. On its first round that thread starts a timer thread, which
 * sets isClose after timeLength seconds. Each round also starts a sampler thread that calls
 * count() every 500 ms and posts message 1000. Speeds are kept in bytes per second and multiplied
 * by 8 before being handed to BackCall.
 */
package com.elbezo.shareparking.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;


public class TestSpeed4 {
	public static byte timeLength = 13;// 测试时间,单位:秒

	private BackCall backCall;// 回调函数,开始下载、更新进度、下载完毕会回调、发生异常会回调。
	private String[] URLs;// 测试数据URL
	private int urlIndex = 0;// 获取url索引
	private long countLength = 0;// 总下载字节数
	private int i = 0;// 当前下载回合
	private long beginCountLength = 0;// 每一回合起始的总字节数
	public boolean isClose = false;// 是否停止下载
	private float max = 0, min = 0, ave = 0;// 最大、最小、平均速度
	private int readIndex = 0;// 内容返回次数
	private long beginTime = 0;// 每一回合起始的总时间
	private long currentSpeed = 0;// 当前速度
	public int ignore = 0;// 忽略时间大小
	/**
	 * Reads that take fewer milliseconds than this are left out of the timed total. isIgnore
	 * lowers the value as the average speed rises.
	 */
	private int ignore2 = 10;
	/**
	 * Caps ave at typeMaxValue*1024*1024/8 bytes per second: the default 1000 gives 131072000, and
	 * 109 gives 14286848.
	 */
	private int typeMaxValue = 1000;// 最大值

	public TestSpeed4(String[] URLs, int typeMaxValue, int ignoreTime) {
		this.URLs = URLs;
		if (ignoreTime != -1)
			this.ignore = ignoreTime;
		// An ignoreTime of -1 keeps ignore at 0. Any typeMaxValue other than 100 leaves the
		// default 1000, because the argument itself is not stored.
		if (typeMaxValue == 100)// 如果是100M带宽，则最大值取109
			this.typeMaxValue = 109;
	}

	// 开始测速，开始、进度、结束及异常均通过 backCall 回调
	public void start(BackCall backCall) {
		// A null callback posts -1001 instead of starting a test.
		this.backCall = backCall;
		if (this.backCall == null) {
			Message msg = handler.obtainMessage();
			msg.what = -1001;
			msg.obj = "回调bean 不能为null";
			handler.sendMessage(msg);
		} else {
			currentSpeed = 0;
			urlIndex = 0;
			readIndex = 0;
			beginTime = 0;
			// One row per round, indexed by i starting at 1: column 0 holds the accumulated timed
			// milliseconds and column 1 the bytes read in that round.
			sizeAndRunTime = new long[22][2];
			countLength = 0;
			i = 0;
			beginCountLength = 0;
			setClose(false);
			max = 0;
			min = 0;
			new Thread() {
				private InputStream is = null;

				public void run() {
					try {
						long lengthRunTime = 0;
						byte b[] = new byte[262144];
						i = 0;
						while (!isClose()) {
							// 依次连接下一个url，每次连接前等待500毫秒
							for (; is == null && urlIndex < URLs.length; urlIndex++) {
								Thread.sleep(500);
								is = connection(URLs[urlIndex]);
							}
							if (isClose)
								break;
							if (is == null && is.read() == -1) {
								isClose = true;
								Message msg = handler.obtainMessage();
								msg.what = -1001;
								handler.sendMessage(msg);
								break;
							}

							// Only the first round resets the byte count and starts the timer
							// thread that ends the test.
							if (i == 0) {
								setCountLength(0);
								startCountTimeout();
							}
							i++;
							// Every round starts another sampler thread, and each sampler exits
							// once isClose is set.
							countDate();
							beginCountLength = getCountLength();
							beginTime = SystemClock.uptimeMillis();
							BufferedInputStream bis = new BufferedInputStream(
									is, 262144);
							long ti;
							int leng;
							do {
								ti = SystemClock.uptimeMillis();
								leng = bis.read(b);
								ti = SystemClock.uptimeMillis() - ti;
								setCountLength(getCountLength() + leng);
								// lengthRunTime is never reset between rounds, so it accumulates
								// the timed read time over the whole test.
								if (ti >= ignore2) {
									lengthRunTime += ti;
									getSizeAndRunTime()[i][0] = lengthRunTime;
								}
							} while ((leng > -1 && !isClose));
							// Reached when the stream ends or a close is requested; the round's
							// byte count is stored before the stream is closed and the next URL is
							// opened.
							getSizeAndRunTime()[i][1] = getCountLength()
									- beginCountLength;
							getSizeAndRunTime()[i][0] = lengthRunTime;
							bis.close();
							is.close();
							is = null;
						}
						Log.e("test", "download end");
						isClose = true;
						Message msg = handler.obtainMessage();
						msg.what = 1001;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						isClose = true;
						Message msg = handler.obtainMessage();
						msg.what = -1001;
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	private void countDate() {
		new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(500);
						if (isClose())
							break;
						count();

						Message message = handler.obtainMessage();
						message.what = 1000;
						handler.sendMessage(message);

						if (isClose())
							break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 计算平均速度
	public synchronized void count() {
		long temp;
		if (getSizeAndRunTime()[i][0] < 3000) {
			temp = (long) (getCountLength() / (1.5f + getSizeAndRunTime()[i][0] / 1000f));
		} else {
			temp = (long) (getCountLength() / (getSizeAndRunTime()[i][0] / 1000f));
		}
		ave = temp;
		if (ave > (typeMaxValue * 1024 * 1024 / 8)) {
			ave = (float) (typeMaxValue * 1024 * 1024 / 8);
			temp = (long) ave;
		}
		// min starts at 0, so it takes the first value that raises max. Later it only moves down.
		if (temp > max) {
			max = temp;
			if (min == 0)
				min = temp;
		} else if (temp < min) {
			min = temp;
		}
		currentSpeed = temp;
		// 给最大值加10%
		if (max == ave)
			max = ave * 1.1f;
		// With the 100M setting, max is clamped to 15 MiB/s (15728640 B/s); otherwise it is
		// clamped to the same cap used for ave.
		if (max > (typeMaxValue * 1024 * 1024 / 8)) {
			// 100M 专项处理
			if (typeMaxValue == 109) {
				max = (float) (15 * 1024 * 1024);
			} else {
				max = (float) (typeMaxValue * 1024 * 1024 / 8);
			}
		}
		isIgnore();
	}

	// 根据平均速度调整忽略的读取耗时阈值
	private void isIgnore() {
		if (ave < 256 * 1024) {
			ignore2 = 10;
		} else if (ave < 384 * 1024) {
			ignore2 = 7;
		} else if (ave < 512 * 1024) {
			ignore2 = 4;
		} else if (ave < 576 * 1024) {
			ignore2 = 2;
		} else if (ave < 640 * 1024) {
			ignore2 = 0;
		} else if (ave < 768 * 1024) {
			ignore2 = 0;
		} else {
			ignore2 = 0;
		}
	}

	// 给出新的url数组
	public void resetURL(String[] url) {
		URLs = url;
	}

	public synchronized byte getTimeLength() {
		return timeLength;
	}

	private synchronized long getCountLength() {
		return countLength;
	}

	private synchronized void setCountLength(long countLength) {
		this.countLength = countLength;
	}

	public String[] getURL() {
		return URLs;
	}

	public void setURL(String[] uRL) {
		URLs = uRL;
	}

	/**
	 * Every method has an empty default, so a subclass overrides only the ones it needs. The
	 * Handler calls them all on its own thread.
	 */
	public static class BackCall {
		public void start(long countTimeLength, String url) {
		}

		// 当前速度,回调次数,最大值,最小值,平均值
		public void update(float speed, long countTimeLength, float max,
				float min, float ave) {
		}

		// url,测试时长,回调次数,最大值,最小值,平均值
		public void end(String url, long countTimeLength, long countLength,
				float max, float min, float ave) {
		}

		public void exception(String err) {
		}
	}

	/**
	 * Connect timeout is 10 s and read timeout is timeLength seconds (13 s gives 13000 ms). A
	 * failure throws IOException to the download thread.
	 */
	public InputStream connection(String url) throws IOException {
		URL u = new URL(url);
		URLConnection localURLConnection = u.openConnection();
		localURLConnection.setUseCaches(false); // 不进行缓存
		localURLConnection.setDoInput(true); // 需要输入
		localURLConnection.setDoOutput(false); // 不需要输出
		localURLConnection.setConnectTimeout(10 * 1000);// 设置连接超时时间10秒
		localURLConnection.setReadTimeout(timeLength * 1000);// 读数据超时时间为测试时间
		InputStream inputStream = localURLConnection.getInputStream(); // 获取返回的数据
		return inputStream;
	}

	// 每一回合的耗时和下载字节数
	private long[][] sizeAndRunTime;
	/**
	 * "arr" and "asdf" are interned string literals, so every instance of this class locks the
	 * same two objects.
	 */
	private String arr = "arr";

	public long[][] getSizeAndRunTime() {
		synchronized (arr) {
			return sizeAndRunTime;
		}
	}

	public void setSizeAndRunTime(long[][] sizeAndRunTime) {
		synchronized (arr) {
			this.sizeAndRunTime = sizeAndRunTime;
		}
	}

	private String synTag = "asdf";

	private boolean isClose() {
		synchronized (synTag) {
			return isClose;
		}
	}

	private void setClose(boolean isClose) {
		synchronized (synTag) {
			this.isClose = isClose;
		}
	}

	/**
	 * Posts 999, sleeps for the test length, then sets isClose, which stops the download loop and
	 * every sampler.
	 */
	private void startCountTimeout() {
		new Thread() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = 999;
				handler.sendMessage(message);
				Log.v("计算总时间线程", "start");
				try {
					Thread.sleep(timeLength * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v("计算总时间线程", "end");
				setClose(true);
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread that has one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 999:
				// The download loop increments urlIndex after each connection, so urlIndex - 1 is
				// the URL currently being read.
				backCall.start(timeLength, URLs[urlIndex - 1]);
				break;
			case 1000:
				// readIndex counts updates, and multiplying by 8 turns bytes per second into bits
				// per second.
				backCall.update(currentSpeed * 8, ++readIndex, max * 8, min * 8,
						ave * 8);
				Log.i("test", "typeMaxValue:" + typeMaxValue);
				break;
			case 1001:
				backCall.update(currentSpeed * 8, ++readIndex, max * 8, min * 8,
						ave * 8);
				// Indexes URLs by the last connected URL, one below urlIndex.
				backCall.end(URLs[Math.max(0, urlIndex - 1)], timeLength, readIndex, max * 8,
						min * 8, ave * 8);
				break;
			case -1001:
				try {
					// A -1001 message without obj makes toString throw, and the catch then reports
					// an empty message.
					backCall.exception(msg.obj.toString());
				} catch (Exception e) {
					backCall.exception("");
				}
				break;
			}
		}
	};

	public int getTypeMaxValue() {
		return typeMaxValue;
	}

	public void setTypeMaxValue(int typeMaxValue) {
		this.typeMaxValue = typeMaxValue;
	}
}
