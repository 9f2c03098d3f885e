/*
 * Runs on the looper it is given and, in mode 0, drives the whole core download and install
 * continuation as a message-driven state machine; in any other mode it only refreshes a binding or
 * runs a posted Runnable. Message 100 admits one start per process, renames core files and queues
 * message 101. Message 101 holds a cross-process file lock while a blocking loop makes HTTP
 * attempts with Range resume, redirects, backup URLs, a daily flow cap and free-space and wifi
 * checks, then verifies and keeps or deletes the file. State is shared through static WebUtils
 * fields, the TbsApkDownloader instance and the TbsDownloadConfig singleton, whose interrupt code
 * records where each attempt stopped. Messages 102 and 103 clean up a stale downloaded file and
 * resume a pending install or copy.
 */
package app.gif;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLHandshakeException;

import k4.ApkVersionUtil;
import k4.LoadingDialog;
import k4.TbsFileUtil;
import h5.FlowRecorder;

/**
 * Download work runs inline in handleMessage, so the looper's thread is blocked for the whole
 * transfer in message 101.
 */
public final class DownloadHandler extends Handler {
	/**
	 * Fixed at construction: 0 routes every message to handleDownloadMessage, and any other value
	 * routes to the small UI dispatch in handleMessage.
	 */
	public final int mode;
	public DownloadHandler(Looper mainLooper, int m) {
		super(mainLooper);
		this.mode = m;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (mode) {
			case 0:
				handleDownloadMessage(msg);
				return;
			default:
				// Outside mode 0 only codes 500 and 501 do anything; any other code is dropped.
				int msgCode = msg.what;
				if (msgCode == 500) {
					// The refresh is skipped while no binding is set, so a 500 sent before one
					// exists is lost rather than queued.
					MainBinding binding = LoadingDialog.binding;
					if (binding != null) {
						binding.refresh();
					}
				} else if (msgCode == 501) {
					// Message 501 carries its work in obj; an obj that is not a Runnable is
					// ignored.
					Object obj = msg.obj;
					if (obj instanceof Runnable) {
						((Runnable) obj).run();
					}
				}
		}
	}

	private final void handleDownloadMessage(Message msg) {
		int msgCode=msg.what;
		switch (msgCode) {
			case 100: {
				// arg2 == 1 asks for a forced check, which is passed as the third flag to
				// needDownload.
				boolean forceDownload = msg.arg2 == 1;
				boolean canDownload = WebUtils.needDownload(true, false, forceDownload);

				// Both conditions are checked once outside the class lock and the permission is
				// checked again inside it, so the counter only moves when a start is really
				// allowed.
				if (WebUtils.isDownloadAllowed(WebUtils.appContext) && canDownload) {
					Context appContext = WebUtils.appContext;
					synchronized (WebUtils.class) {
						// 每个进程只允许启动一次下载
						if (WebUtils.isDownloadAllowed(appContext) && ++WebUtils.startDownloadTimes > 1) {
							LoadingDialog.warn("TbsDownload", "[Warning] for privacy security, TBS Only allow startDownload 1 times each process");
							WebUtils.downloadStarted = false;
						} else {
							// The assignment swaps WebUtils.appContext for the application context
							// before init, so later reads of the static field get that context,
							// while the local appContext keeps the one that was passed in.
							LoadingDialog.init(WebUtils.appContext = appContext.getApplicationContext());

							TbsDownloadConfig tbsDownloadConfig = TbsDownloadConfig.getInstance(WebUtils.appContext);
							// -200 is only the starting code; each later branch overwrites it with
							// a more specific one.
							tbsDownloadConfig.setDownloadInterruptCode(-200);

							LoadingDialog.info("TbsDownload", "[TbsDownloader.startDownload] sAppContext=" + WebUtils.appContext);

							WebInitializer.getInstance().prepare(appContext, WebFeatureManager.sdkMode == 0);

							WebInitializer.getInstance();
							// A negative result from renaming core files aborts the start at the
							// check below; zero or more lets it continue.
							int renameRet = WebInitializer.renameCoreFiles(appContext);

							LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload],renameRet=" + renameRet);

							if (renameRet < 0) {
								tbsDownloadConfig.setDownloadInterruptCode(-128);
								WebUtils.downloadStarted = false;
								LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload],needReNameFile=" + renameRet);
							} else {
								WebUtils.downloadStarted = true;

								// The install state is refreshed first so that coreInstalling
								// reflects the current install before a new download is queued.
								WebUtils.refreshInstallState();
								if (WebUtils.coreInstalling) {
									// 内核正在安装
									tbsDownloadConfig.setDownloadInterruptCode(-202);
									WebUtils.downloadStarted = false;
								} else {
									// Pending 101 and 100 messages are removed before posting, so
									// at most one download request stays queued no matter how many
									// starts raced here.
									WebUtils.downloadHandler.removeMessages(101);
									WebUtils.downloadHandler.removeMessages(100);
									final Message stopMsg = Message.obtain(WebUtils.downloadHandler, 101, SdkSettings.downloadListener);
									// arg1 0 means message 101 will not force a re-download.
									stopMsg.arg1 = 0;
									stopMsg.sendToTarget();
								}
							}
						}
					}
				}
				break;
			}
			case 101: {
				// Any exit from this case before the file lock is taken sets downloadStarted to
				// false and records an interrupt code.
				TbsDownloadConfig tbsDownloadConf = TbsDownloadConfig.getInstance(WebUtils.appContext);

				// 网络类型 3 为 wifi
				if (LoadingDialog.getNetworkType(WebUtils.appContext) != 3) {
					LoadingDialog.info("TbsDownload", "not wifi,no need send request");
					tbsDownloadConf.setDownloadInterruptCode(-220);
					WebUtils.downloadStarted = false;
					LoadingDialog.info("QbSdk", "onInstallFinish errCode is 243");
					WebUtils.downloadStarted = false;
					return;
				}

				LoadingDialog.info("TbsDownload", "---getting download file lock...");
				// A null stream means the lock file could not be opened; that path is handled at
				// the outer else with code -204.
				FileOutputStream fos = TbsFileUtil.getLockFileStream(WebUtils.appContext, "tbs_download_lock_file");
				if (fos != null) {
					// A null lock means another holder has it, so the stream opened for locking is
					// closed and this attempt ends with -203.
					FileLock fl = TbsFileUtil.tryLock(fos);
					if (fl == null) {
						LoadingDialog.info("TbsDownload", "download file-lock locked, core is downloading");
						tbsDownloadConf.setDownloadInterruptCode(-203);
						try {
							fos.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						WebUtils.downloadStarted = false;
						LoadingDialog.info("QbSdk", "onInstallFinish errCode is 243");
						WebUtils.downloadStarted = false;
						return;
					}
					/*
					 * arg1 为 1 时强制重新下载
					 */
					boolean forceDownload = msg.arg1 == 1;
					// Checked again under the file lock with arguments that differ from message
					// 100, since the state may have changed between the two messages.
					if (WebUtils.needDownload(false, forceDownload, true)) {
						if (forceDownload) {
							WebInitializer.getInstance();
							Context appContext = WebUtils.appContext;
							// When forced, the core version recorded in preferences (0 if absent)
							// is copied before the download begins.
							int TBSVersion = ((SharedPreferences) TbsDownloadConfig.getInstance(appContext).preferences).getInt("tbs_download_version", 0);
							WebInitializer.copyCore(appContext, TBSVersion);
						}

						/*
						 * 检查是否需要下载
						 */
						boolean needDownload = ((SharedPreferences) tbsDownloadConf.preferences).getBoolean("tbs_needdownload", false);
						if (needDownload) {
							// -215 marks that the downloader path was entered; later steps
							// overwrite it.
							TbsDownloadConfig.getInstance(WebUtils.appContext).setDownloadInterruptCode(-215);
							LoadingDialog.info("TbsDownload", "start download in apk downloader...");
							TbsApkDownloader tbsApkDownloader = WebUtils.apkDownloader;
							Context context = tbsApkDownloader.context;
							// The skip rule applies only when not forced; a forced request always
							// goes on to download.
							if (WebInitializer.getInstance().shouldSkipDownload(context) && !forceDownload) {
								WebUtils.downloadStarted = false;
								TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-322);
								WebUtils.downloadStarted = false;
							} else {
								boolean needRetry = false;
								// A stored response code of 1, 2 or 4 sets needRetry, which is
								// passed to each verifyTbsApk call and forces downloadStatus to 0
								// after the loop.
								int nErrorCode = ((SharedPreferences) TbsDownloadConfig.getInstance(context).preferences).getInt("tbs_responsecode", 0);
								if (nErrorCode == 1 || nErrorCode == 2 || nErrorCode == 4) {
									needRetry = true;
								}

								tbsApkDownloader.downloadUrl = ((SharedPreferences) TbsDownloadConfig.getInstance(context).preferences).getString("tbs_downloadurl", null);
								// 获取备用链接服务器地址，分号分隔
								String backupUrlStrings = ((SharedPreferences) TbsDownloadConfig.getInstance(context).preferences).getString("tbs_downloadurl_list", null);
								LoadingDialog.log("TbsDownload", "backupUrlStrings:" + backupUrlStrings, true);
								// The backup list and its index are reset on every start, so a
								// list from an earlier session never survives.
								tbsApkDownloader.backupUrls = null;
								tbsApkDownloader.backupUrlIndex = 0;
								//如果是强制下载、就不走降级策略,也只走主链接
								if (!forceDownload && backupUrlStrings != null && !"".equals(backupUrlStrings.trim())) {
									// For example "a;b" gives two backup URLs; a null or
									// whitespace-only value, or any forced download, leaves
									// backupUrls null, and later steps treat null as having no
									// fallback.
									tbsApkDownloader.backupUrls = backupUrlStrings.trim().split(";");
								}

								LoadingDialog.info("TbsDownload", "[TbsApkDownloader.startDownload] mDownloadUrl=" + tbsApkDownloader.downloadUrl + " backupUrlStrings=" + backupUrlStrings + " mLocation=" + tbsApkDownloader.location + " mCanceled=" + tbsApkDownloader.canceled + " mHttpRequest=" + tbsApkDownloader.httpRequest);

								// With neither a base URL nor a redirect location there is nothing
								// to request, so the session ends with -302.
								if (tbsApkDownloader.downloadUrl == null && tbsApkDownloader.location == null) {
									TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-302);
									WebUtils.downloadStarted = false;
								} else if (tbsApkDownloader.httpRequest == null || tbsApkDownloader.canceled) {

									// Per-session fields are cleared so retry and redirect counts,
									// the known length and the no-Range mode start fresh;
									// contentLength -1 also means length unknown to the 403/406
									// check further down.
									tbsApkDownloader.retryTimes = 0;
									tbsApkDownloader.redirectCount = 0;
									tbsApkDownloader.contentLength = -1L;
									tbsApkDownloader.location = null;
									tbsApkDownloader.noRange = false;
									tbsApkDownloader.canceled = false;
									tbsApkDownloader.finished = false;
									tbsApkDownloader.connectStarted = false;

									LoadingDialog.log("TbsDownload", "STEP 1/2 begin downloading...", true);
									// The flow cap and the flow already used today are read once;
									// the local tbsDownloadFlow is then advanced per chunk and
									// saved after each attempt.
									long downloadMaxFlow = TbsDownloadConfig.getInstance(context).getDownloadMaxFlow();
									long tbsDownloadFlow = ((SharedPreferences) TbsDownloadConfig.getInstance(context).preferences).getLong("tbs_downloadflow", 0L);

									// A forced download allows one retry instead of five.
									int retryTimes = 5;
									if (forceDownload)
										retryTimes = 1;
									tbsApkDownloader.maxRetryTimes = retryTimes;

									int downloadSuccess = 0;
									DownloadStat stats;

									// Each pass is one HTTP attempt; continue retries with
									// whatever state the pass changed (location, noRange, backup
									// URL), and break ends the session.
									while (true) {
										stats = tbsApkDownloader.stat;

										// The attempt loop ends once retryTimes exceeds
										// maxRetryTimes; this method does not increment retryTimes
										// itself.
										if (tbsApkDownloader.retryTimes > tbsApkDownloader.maxRetryTimes) {
											TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-305);
											break;
										}

										// redirectCount goes up once per 3xx below, so a ninth
										// redirect makes it 9 and ends the session.
										if (tbsApkDownloader.redirectCount > 8) {
											tbsApkDownloader.reportStatus(null, 123, true);
											TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-306);
											break;
										}

										long startTime = System.currentTimeMillis();
										try {
											if (!forceDownload) {
												long lastSaveDownloadStartTime = ((SharedPreferences) TbsDownloadConfig.getInstance(context).preferences).getLong("tbs_downloadstarttime", 0L);
												// 24 * 60 * 60 * 1000 is 86,400,000 ms; when more
												// than a day has passed since the stored start time,
												// the start time is reset to now and the used flow
												// to 0, so the cap applies per 24-hour window.
												if (startTime - lastSaveDownloadStartTime > 24 * 60 * 60 * 1000) {
													LoadingDialog.info("TbsDownload", "[TbsApkDownloader.startDownload] OVER DOWNLOAD_PERIOD");
													((HashMap) TbsDownloadConfig.getInstance(context).pendingValues).put("tbs_downloadstarttime", startTime);
													// 超过一天，重置已下载流量
													((HashMap) TbsDownloadConfig.getInstance(context).pendingValues).put("tbs_downloadflow", 0L);
													TbsDownloadConfig.getInstance(context).commit();
													tbsDownloadFlow = 0;
												} else {
													LoadingDialog.info("TbsDownload", "[TbsApkDownloader.startDownload] downloadFlow=" + tbsDownloadFlow);
													// A window that has already reached the cap stops
													// before any connection is made.
													if (tbsDownloadFlow >= downloadMaxFlow) {
														String hint = "STEP 1/2 begin downloading...failed because you exceeded max flow!";
														LoadingDialog.log("TbsDownload", hint, true);
														tbsApkDownloader.reportStatus(null, 112, true);
														TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-307);
														break;
													}
												}
												// The free-space check at this point, like the flow
												// checks, is skipped for forced downloads.
												if (!TbsFileUtil.hasEnoughFreeSpace(context)) {
													String hint = "DownloadBegin FreeSpace too small";
													LoadingDialog.warn("TbsDownload", hint);
													tbsApkDownloader.reportStatus(null, 105, true);
													TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-308);
													break;
												}
											}
											tbsApkDownloader.connectStarted = true;
											// A redirect location, once set, is requested instead
											// of the base URL on every later attempt until the
											// session is reset.
											String url = tbsApkDownloader.location != null ? tbsApkDownloader.location : tbsApkDownloader.downloadUrl;
											LoadingDialog.log("TbsDownload", "try url:" + url + ",mRetryTimes:" + tbsApkDownloader.retryTimes, true);

											// The stat URL changes only when the requested URL
											// changes, so retries of the same URL are not recorded
											// again.
											if (!url.equals(tbsApkDownloader.lastUrl)) {
												stats.setDownloadUrl(url);
											}
											tbsApkDownloader.lastUrl = url;
											tbsApkDownloader.initHttpRequest(url);
											long range = 0;
											// Resume length comes from the size of the temp file;
											// for example a 1000-byte file with unknown length
											// sends "bytes=1000-", and with contentLength 5000
											// sends "bytes=1000-5000".
											if (!tbsApkDownloader.noRange) {
												// 已有临时文件时断点续传
												File saveFile = new File(tbsApkDownloader.downloadDir, "x5.tbs.temp");

												if (saveFile.exists()) {
													range = saveFile.length();
												}

												LoadingDialog.info("TbsDownload", "[TbsApkDownloader.startDownload] range=" + range);

												if (tbsApkDownloader.contentLength <= 0) {
													LoadingDialog.log("TbsDownload", "STEP 1/2 begin downloading...current" + range, true);
													tbsApkDownloader.httpRequest.setRequestProperty("Range", "bytes=" + range + "-");
												} else {
													LoadingDialog.log("TbsDownload", "#1 STEP 1/2 begin downloading...current/total=" + range + "/" + tbsApkDownloader.contentLength, true);
													tbsApkDownloader.httpRequest.setRequestProperty("Range", "bytes=" + range + "-" + tbsApkDownloader.contentLength);
												}

											}

											// resumeState is 0 for a fresh transfer and 1 for a
											// resumed one; after the loop it can also become 2.
											stats.resumeState = range == 0 ? 0 : 1;

											tbsApkDownloader.prepareRequest();

											// referer方法
											if (tbsApkDownloader.retryTimes >= 1) {
												tbsApkDownloader.httpRequest.addRequestProperty("Referer", tbsApkDownloader.downloadUrl);
											}

											int responseCode = tbsApkDownloader.httpRequest.getResponseCode();
											LoadingDialog.info("TbsDownload", "[TbsApkDownloader.startDownload] responseCode=" + responseCode);
											stats.setHttpCode(responseCode);

											// Losing wifi here pauses and records -324 but does
											// not leave the loop directly; the canceled check
											// below decides whether the attempt stops.
											if (!forceDownload && !WebUtils.canDownloadWithoutWifi(context)) {
												if (LoadingDialog.getNetworkType(context) != 3) {
													tbsApkDownloader.pauseDownload();
													tbsApkDownloader.reportStatus(null, 111, true);
													TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-324);
													WebUtils.downloadStarted = false;
													LoadingDialog.warn("TbsDownload", "Download is canceled due to NOT_WIFI error!");
												}
											}
											if (tbsApkDownloader.canceled) {
												TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-309);
												break;
											}

											// 200 and 206 carry a body; 3xx and every other code
											// are handled in the branches that follow.
											if (responseCode == 200 || responseCode == 206) {

												// A 200 ignored the Range header and sends the whole
												// file, so the kept bytes are not counted or kept.
												if (responseCode == 200) {
													range = 0;
												}

												// The known total is body length plus the resumed
												// bytes; a 206 with a 4000-byte body after 1000 kept
												// bytes gives 5000, while a 200 with a 5000-byte
												// body gives 5000 because range was reset to 0.
												tbsApkDownloader.contentLength = tbsApkDownloader.httpRequest.getContentLength() + range;

												LoadingDialog.info("TbsDownload", "[TbsApkDownloader.startDownload] mContentLength=" + tbsApkDownloader.contentLength);

												stats.setPackageSize(tbsApkDownloader.contentLength);

												// A stored size of 0 turns the size check off; any
												// other value must equal contentLength exactly.
												long tbsApkFileSize = ((SharedPreferences) TbsDownloadConfig.getInstance(context).preferences).getLong("tbs_apkfilesize", 0L);

												if (tbsApkFileSize != 0L) {

													if (tbsApkDownloader.contentLength != tbsApkFileSize) {
														String hint = "DownloadBegin tbsApkFileSize=" + tbsApkFileSize + "  but contentLength=" + tbsApkDownloader.contentLength;
														LoadingDialog.log("TbsDownload", hint, true);
														// On a mismatch, only a non-forced download on wifi
														// may switch to a backup URL and retry; otherwise
														// the session ends with -310 or -304.
														if (!forceDownload && tbsApkDownloader.isWifiAvailable()) {

															if (tbsApkDownloader.backupUrls == null || !tbsApkDownloader.switchToBackupUrl()) {
																tbsApkDownloader.reportStatus("tbsApkFileSize=" + tbsApkFileSize + "  but contentLength=" + tbsApkDownloader.contentLength, 113, true);
																TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-310);
															} else {
																// 已切换到备用链接，重试
																continue;
															}
														} else {
															tbsApkDownloader.reportStatus("WifiNetworkUnAvailable", 101, true);
															TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-304);
														}
														break;
													}
												}

												LoadingDialog.info("TbsDownload", "[TbsApkDownloader.startDownload] begin readResponse");
												// The streams are declared outside the try so the
												// finally block can close any that were opened, even
												// after a failure partway through.
												InputStream inputStream = null;
												InputStream decodedStream = null;
												FileOutputStream fileOutputStream = null;
												try {
													inputStream = tbsApkDownloader.httpRequest.getInputStream();
													if (inputStream != null) {
														String contentEncoding = tbsApkDownloader.httpRequest.getContentEncoding();
														// The body is decoded by Content-Encoding;
														// Inflater(true) reads raw deflate data without the
														// zlib header and checksum.
														if (contentEncoding != null && contentEncoding.contains("gzip")) {
															decodedStream = new GZIPInputStream(inputStream);
														} else if (contentEncoding != null && contentEncoding.contains("deflate")) {
															decodedStream = new InflaterInputStream(inputStream, new Inflater(true));
														} else {
															decodedStream = inputStream;
														}
														byte[] buffer = new byte[8192];
														File saveFile = new File(tbsApkDownloader.downloadDir, "x5.tbs.temp");
														LoadingDialog.log("TbsDownload", "fileDownloadApk is " + saveFile.getAbsolutePath(), true);
														// The temp file is opened in append mode so that a
														// resumed 206 body continues where the Range header
														// said the file ended. A 200 response with a full
														// body overwrites the existing bytes.
														fileOutputStream = new FileOutputStream(saveFile, range > 0);
														long lastLogTime = System.currentTimeMillis();
														// lastCheckedLength starts at the resumed size so
														// the 1 MB network check measures only bytes added
														// in this attempt.
														long lastCheckedLength = range;
														boolean retryWithBackup = false;
														while (true) {
															if (tbsApkDownloader.canceled) {
																LoadingDialog.log("TbsDownload", "STEP 1/2 begin downloading...Canceled!", true);
																TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-309);
																break;
															}
															int read = decodedStream.read(buffer, 0, 8192);
															// A read of zero or less is taken as end of stream.
															if (read <= 0) {
																// 读取完毕
																if (tbsApkDownloader.backupUrls != null && !tbsApkDownloader.verifyTbsApk(needRetry)) {
																	if (!forceDownload && tbsApkDownloader.switchToBackupUrl()) {
																		retryWithBackup = true;
																		break;
																	}
																	tbsApkDownloader.finished = true;
																	downloadSuccess = 0;
																	break;
																}
																// Without a backup list, verification is left to the
																// code after the loop, so downloadSuccess stays 0
																// here.
																tbsApkDownloader.finished = true;
																if (tbsApkDownloader.backupUrls != null) {
																	downloadSuccess = 1;
																}
																TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-311);
																break;
															}
															// Written bytes stay in the temp file after any
															// failure, and the next attempt resumes from its
															// length.
															fileOutputStream.write(buffer, 0, read);
															fileOutputStream.flush();
															if (!forceDownload) {
																// Flow is counted on decoded bytes, so with gzip or
																// deflate it can differ from the bytes sent over the
																// network.
																tbsDownloadFlow += read;
																if (tbsDownloadFlow >= downloadMaxFlow) {
																	LoadingDialog.log("TbsDownload", "STEP 1/2 begin downloading...failed because you exceeded max flow!", true);
																	tbsApkDownloader.reportStatus("downloadFlow=" + tbsDownloadFlow + " downloadMaxflow=" + downloadMaxFlow, 112, true);
																	TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-307);
																	break;
																}
																if (!TbsFileUtil.hasEnoughFreeSpace(context)) {
																	LoadingDialog.log("TbsDownload", "DownloadEnd FreeSpace too small ", true);
																	tbsApkDownloader.reportStatus("freespace=" + LoadingDialog.getFreeSpace() + ",and minFreeSpace=" + TbsDownloadConfig.getInstance(context).getMinFreeSpace(), 105, true);
																	TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-308);
																	break;
																}
															}
															// updateDownloadSpeed returns the new start time
															// that the next speed update measures from.
															startTime = tbsApkDownloader.updateDownloadSpeed(startTime, read);
															long now = System.currentTimeMillis();
															range += read;
															// Logging and the network check happen at most once
															// per second; the check also needs more than
															// 1,048,576 new bytes, so with lastCheckedLength 0
															// and range 1,100,000 it runs and lastCheckedLength
															// becomes 1,100,000.
															if (now - lastLogTime > 1000L) {
																LoadingDialog.log("TbsDownload", "#2 STEP 1/2 begin downloading...current/total=" + range + "/" + tbsApkDownloader.contentLength, true);
																// 每下载 1M 检查一次网络
																if (!forceDownload && range - lastCheckedLength > 1048576L) {
																	if (!WebUtils.canDownloadWithoutWifi(context) && LoadingDialog.getNetworkType(context) != 3) {
																		tbsApkDownloader.pauseDownload();
																		LoadingDialog.log("TbsDownload", "Download is paused due to NOT_WIFI error!", false);
																		tbsApkDownloader.reportStatus(null, 111, true);
																		TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-304);
																		break;
																	}
																	lastCheckedLength = range;
																}
																lastLogTime = now;
															}
														}
														// retryWithBackup is set only by the
														// verify-and-switch branch above; continue still
														// runs both finally blocks, closing streams and
														// saving flow before the next attempt.
														if (retryWithBackup) {
															continue;
														}
													}
												} catch (IOException e) {
													e.printStackTrace();
													// Socket errors raise the read timeout to 100000 and
													// retry before the free-space check, so they never
													// end the session on their own.
													if (e instanceof SocketTimeoutException || e instanceof SocketException) {
														tbsApkDownloader.readTimeout = 100000;
														tbsApkDownloader.waitBeforeRetry(0L);
														tbsApkDownloader.reportStatus(TbsApkDownloader.getStackTraceString(e), 103, false);
														continue;
													}
													if (!forceDownload && !TbsFileUtil.hasEnoughFreeSpace(context)) {
														tbsApkDownloader.reportStatus("freespace=" + LoadingDialog.getFreeSpace() + ",and minFreeSpace=" + TbsDownloadConfig.getInstance(context).getMinFreeSpace(), 105, true);
														TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-308);
														WebUtils.downloadStarted = false;
														break;
													}
													tbsApkDownloader.waitBeforeRetry(0L);
													// The error is reported as 104 or 106 depending on
													// whether the network is connected; both cases
													// retry.
													if (tbsApkDownloader.isNetworkConnected()) {
														tbsApkDownloader.reportStatus(TbsApkDownloader.getStackTraceString(e), 104, false);
													} else {
														tbsApkDownloader.reportStatus(TbsApkDownloader.getStackTraceString(e), 106, false);
													}
													continue;
												} finally {
													// Streams are closed from the outermost wrapper in,
													// on every exit from the read, including continue.
													TbsApkDownloader.closeQuietly(fileOutputStream);
													TbsApkDownloader.closeQuietly(decodedStream);
													TbsApkDownloader.closeQuietly(inputStream);
												}
												// Any read-loop exit other than a completed stream
												// leaves finished false, so -319 replaces the code
												// set inside that loop.
												if (!tbsApkDownloader.finished) {
													TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-319);
												}
												// After a 200 or 206 the session ends here whether
												// or not the body completed; only the continue paths
												// above try again.
												break;
											} else if (responseCode >= 300 && responseCode <= 307) {
												/*
												 * 返回码为3xx即重定向
												 */

												String location = tbsApkDownloader.httpRequest.getHeaderField("Location");

												// A 3xx without a Location header cannot be
												// followed, so the session ends with -312.
												if (TextUtils.isEmpty(location)) {
													tbsApkDownloader.reportStatus(null, 124, true);
													TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-312);
													break;
												}

												// The location is used by the next attempt through
												// the URL choice near the top of the loop.
												tbsApkDownloader.location = location;

												tbsApkDownloader.redirectCount++;

												continue;
											} else {
												// Every remaining code is reported first, then
												// sorted into finish, retry or fail below.
												tbsApkDownloader.reportStatus(String.valueOf(responseCode), 102, false);
												// 416 is Range Not Satisfiable, which here is taken
												// to mean the temp file may already hold the whole
												// file, so it is verified instead of downloaded
												// again; a failed check deletes it.
												if (responseCode == 416) {
													if (tbsApkDownloader.verifyTbsApk(needRetry)) {
														downloadSuccess = 1;
														TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-323);
													} else {
														tbsApkDownloader.deleteDownloadFile(false);
														TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-313);
													}
													break;
												}
												// 403 and 406 are fatal only while the length is
												// still unknown (-1); after a length is known they
												// fall through to the checks below.
												if ((responseCode == 403 || responseCode == 406) && tbsApkDownloader.contentLength == -1) {
													TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-314);
													break;
												}
												// 202 retries at once with no wait and no cancel
												// check.
												if (responseCode == 202) {
													continue;
												}
												// The Retry-After header value is passed as given to
												// waitBeforeRetry, and a cancel during the wait ends
												// the session.
												if (tbsApkDownloader.retryTimes < tbsApkDownloader.maxRetryTimes && responseCode == 503) {
													long time = Long.parseLong(tbsApkDownloader.httpRequest.getHeaderField("Retry-After"));
													tbsApkDownloader.waitBeforeRetry(time);
													if (tbsApkDownloader.canceled) {
														TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-309);
														break;
													}

													continue;
												}
												// 408, 502 and 504 retry after the default wait
												// while retries remain.
												if (tbsApkDownloader.retryTimes < tbsApkDownloader.maxRetryTimes && (responseCode == 408 || responseCode == 504 || responseCode == 502)) {
													tbsApkDownloader.waitBeforeRetry(0L);
													if (tbsApkDownloader.canceled) {
														TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-309);
														break;
													}

													continue;
												}

												File tmp = new File(tbsApkDownloader.downloadDir, "x5.tbs.temp");
												long tempDownLoadedLength = tmp.exists() ? tmp.length() : 0L;
												// With no temp bytes, Range still on and a code
												// other than 410, one more attempt is made without
												// the Range header; noRange stays true for the rest
												// of the session, so this fallback happens once.
												if (tempDownLoadedLength <= 0L && !tbsApkDownloader.noRange && responseCode != 410) {
													// 没有临时文件时不带 Range 重试
													tbsApkDownloader.noRange = true;
													continue;
												}
												TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-315);
												break;
											}
										} catch (Throwable e1) {
											// An SSL handshake failure moves to the next backup
											// URL when one is left and the download is not forced;
											// otherwise it is handled like any other error below.
											if (e1 instanceof SSLHandshakeException && !forceDownload) {
												if (tbsApkDownloader.backupUrls != null && tbsApkDownloader.switchToBackupUrl()) {
													LoadingDialog.error("TbsDownload", "[startdownload]url:" + tbsApkDownloader.location + " download exception：" + e1.toString());
													tbsApkDownloader.reportStatus(null, 125, true);
													TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-316);
													continue;
												}
											}

											e1.printStackTrace();

											// Other failures wait, report and retry unless the
											// downloader was canceled meanwhile.
											tbsApkDownloader.waitBeforeRetry(0L);

											tbsApkDownloader.reportStatus(TbsApkDownloader.getStackTraceString(e1), 107, false);

											if (!tbsApkDownloader.canceled) {
												TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-316);
												continue;
											}

											TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-309);
											break;
										} finally {
											// 保存已消耗的下载流量
											if (!forceDownload) {
												// The finally block runs after every attempt,
												// including continue and break, so used flow is
												// saved even when an attempt fails.
												FlowRecorder.saveDownloadFlow(tbsDownloadFlow, (HashMap) TbsDownloadConfig.getInstance(context).pendingValues, "tbs_downloadflow", context);
											}
										}

									}

									// A canceled session skips verification and counters and only
									// reports the stop.
									if (!tbsApkDownloader.canceled) {

										if (tbsApkDownloader.finished) {
											// Verification runs here only when there is no backup
											// list; with a list the read loop already decided
											// downloadSuccess.
											if (tbsApkDownloader.backupUrls == null && downloadSuccess == 0) {
												downloadSuccess = tbsApkDownloader.verifyTbsApk(needRetry) ? 1 : 0;
											}

											stats.setDownloadResult(downloadSuccess);

											// With needRetry set, downloadStatus is 0 whatever the
											// result; otherwise 1 is success and 2 is failure.
											if (needRetry) {
												stats.downloadStatus = 0;
											} else {
												stats.downloadStatus = downloadSuccess != 0 ? 1 : 2;
											}

											LoadingDialog.info("TbsDownload", "downloadSuccess is " + (downloadSuccess != 0));

											if (downloadSuccess != 0) {
												// A verified file is kept through saveDownloadedApk;
												// a failed one is deleted and gets -318.
												tbsApkDownloader.saveDownloadedApk();
												TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-317);
												tbsApkDownloader.reportStatus("success", 100, true);

											} else {
												TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-318);
												tbsApkDownloader.deleteDownloadFile(false);
											}

										}

										TbsDownloadConfig config = TbsDownloadConfig.getInstance(context);
										// Success and failure counters are kept in preferences;
										// for example, with a failure maximum of 3 and a stored
										// count of 2 this failure makes 3 and sets resumeState to
										// 2, while later failures do not, since only equality is
										// tested.
										if (downloadSuccess != 0) {
											int success_retry_times = ((SharedPreferences) config.preferences).getInt("tbs_download_success_retrytimes", 0);
											success_retry_times++;
											((HashMap) config.pendingValues).put("tbs_download_success_retrytimes", success_retry_times);
										} else {
											int failed_retry_times = ((SharedPreferences) config.preferences).getInt("tbs_download_failed_retrytimes", 0);
											failed_retry_times++;
											((HashMap) config.pendingValues).put("tbs_download_failed_retrytimes", failed_retry_times);
											if (failed_retry_times == config.getDownloadFailedMaxRetryTimes()) {
												stats.resumeState = 2;
											}
										}
										// The counter update is written before the stat is
										// reported, so resumeState already holds its final value
										// when report runs.
										config.commit();

										stats.report(downloadSuccess);

									} else {
										tbsApkDownloader.reportStatus("stopDownload()", 131, true);
									}

									// The request is released on both the canceled and the
									// completed path.
									tbsApkDownloader.releaseRequest();
								} else {
									TbsDownloadConfig.getInstance(context).setDownloadInterruptCode(-303);
									WebUtils.downloadStarted = false;
								}
							}
						} else {
							tbsDownloadConf.setDownloadInterruptCode(-133);
							WebUtils.downloadStarted = false;
							LoadingDialog.log("QbSdk", "onInstallFinish errCode is 243", true);
							WebUtils.downloadStarted = false;
						}

					} else {
						LoadingDialog.info("TbsDownload", "No need to download, code is " + TbsDownloadConfig.getInstance(WebUtils.appContext).downloadInterruptCode);
						WebUtils.downloadStarted = false;
						LoadingDialog.log("QbSdk", "onInstallFinish errCode is 243", true);
						WebUtils.downloadStarted = false;
					}
					LoadingDialog.info("TbsDownload", "------freeDownloadFileLock...");
					// Every path that got the file lock and did not return early reaches this
					// release.
					TbsFileUtil.releaseLock(fl, fos);
					return;

				} else {
					tbsDownloadConf.setDownloadInterruptCode(-204);
					WebUtils.downloadStarted = false;
					LoadingDialog.log("QbSdk", "onInstallFinish errCode is 243", true);
					WebUtils.downloadStarted = false;
					LoadingDialog.warn("TbsDownload", "download file-lock file io exception");
					return;
				}
			}
			// Message 109 only logs; it does not change any download state.
			case 109:
				if (WebUtils.apkDownloader != null) {

					LoadingDialog.info("TbsDownload", "resumeDownload,isPause=falseisDownloading=" + WebUtils.isDownloading());
				}
				return;
			// Message 110 is a no-op until an app context has been set.
			case 110:
				if (WebUtils.appContext != null) {
					TbsDownloadConfig.getInstance(WebUtils.appContext).sync();
				}
				return;

			// The install lock is only probed and released at once; the stale-file cleanup runs
			// only when the lock could be taken.
			case 102: {
				LoadingDialog.info("TbsDownload", "[TbsDownloader.handleMessage] MSG_REPORT_DOWNLOAD_STAT");
				int tbscoreversion = WebInitializer.getInstance().getLocalTbsVersion(WebUtils.appContext);
				LoadingDialog.info("TbsDownload", "[TbsDownloader.handleMessage] localTbsVersion=" + tbscoreversion);
				TbsApkDownloader tbsApkDownloader = WebUtils.apkDownloader;

				Context context = tbsApkDownloader.context;
				if (WebInitializer.getInstance().tryInstallLock(context)) {
					WebInitializer.getInstance().releaseInstallLock();
					try {
						File f = new File(tbsApkDownloader.downloadDir, "x5.tbs");
						int version2 = ApkVersionUtil.getApkVersion(context, f);
						// 无法读取版本或与本地内核版本相同时删除
						if (-1 == version2 || tbscoreversion > 0 && tbscoreversion == version2) {
							TbsFileUtil.delete(f, false, false);
						}
					} catch (Exception e) {
					}
				}
				((ReportHandler) ReportManager.getInstance(WebUtils.appContext).handler).sendEmptyMessage(601);

				break;
			}

			case 103: {
				LoadingDialog.info("TbsDownload", "[TbsDownloader.handleMessage] MSG_CONTINUEINSTALL_TBSCORE");

				// Only arg1 0 continues the install, and obj must then be a Context.
				if (msg.arg1 == 0) {
					WebInitializer mTBSInstaller = WebInitializer.getInstance();

					Context mcontext = (Context) msg.obj;

					// The flag is set before the install lock is tried, so it is true even when
					// the lock cannot be taken.
					mTBSInstaller.continueInstallCalled = true;

					LoadingDialog.info("TbsInstaller", "TbsInstaller-continueInstallTbsCore currentProcessName=" + mcontext.getApplicationInfo().processName);
					LoadingDialog.info("TbsInstaller", "TbsInstaller-continueInstallTbsCore currentProcessId=" + android.os.Process.myPid());
					LoadingDialog.info("TbsInstaller", "TbsInstaller-continueInstallTbsCore currentThreadName=" + Thread.currentThread().getName());

					if (mTBSInstaller.tryInstallLock(mcontext)) {

						/*
						 * 获取install_status
						 */
						Properties prop = null;

						// These defaults stay in place when the config lock is busy:
						// install_status -1 fails the 0..1 test and copy_status -1 is not 0, so
						// nothing is installed or copied on that pass.
						int install_status = -1;
						int tbsCoreInstalledVer = 0;
						int tbsCoreCopyVer = 0;
						int copy_status = -1;
						String tbsApkPath = null;

						ReentrantLock lock = WebInitializer.configLock;

						// tryLock does not wait; when the config lock is held elsewhere the reads
						// are skipped rather than blocked on.
						if (lock.tryLock()) {
							try {
								InstallConfig.getInstance(mcontext);
								install_status = InstallConfig.getStatus("install_status");
								InstallConfig.getInstance(mcontext);
								tbsCoreInstalledVer = InstallConfig.getVersion("install_core_ver");
								InstallConfig.getInstance(mcontext);
								prop = InstallConfig.loadProperties();
								if (prop != null && prop.getProperty("install_apk_path") != null) {
									tbsApkPath = prop.getProperty("install_apk_path");
								}
								InstallConfig.getInstance(mcontext);
								tbsCoreCopyVer = InstallConfig.getVersion("copy_core_ver");
								InstallConfig.getInstance(mcontext);
								copy_status = InstallConfig.getStatus("copy_status");
							} finally {
								lock.unlock();
							}
						}

						// The install lock is released before the install or copy is started.
						mTBSInstaller.releaseInstallLock();

						LoadingDialog.info("TbsInstaller", "TbsInstaller-continueInstallTbsCore installStatus=" + install_status);
						LoadingDialog.info("TbsInstaller", "TbsInstaller-continueInstallTbsCore tbsCoreInstallVer=" + tbsCoreInstalledVer);
						LoadingDialog.info("TbsInstaller", "TbsInstaller-continueInstallTbsCore tbsApkPath=" + tbsApkPath);
						LoadingDialog.info("TbsInstaller", "TbsInstaller-continueInstallTbsCore tbsCoreCopyVer=" + tbsCoreCopyVer);
						LoadingDialog.info("TbsInstaller", "TbsInstaller-continueInstallTbsCore copyStatus=" + copy_status);

						int errorCode = ((SharedPreferences) TbsDownloadConfig.getInstance(mcontext).preferences).getInt("tbs_responsecode", 0);

						// A stored response code outside 0, 1, 2, 4 and 5 posts message 3 to the
						// install handler with the context and a bundle holding operation 10001 in
						// obj.
						if (errorCode != 1 && errorCode != 2 && errorCode != 4 && errorCode != 0 && errorCode != 5) {

							Bundle data = new Bundle();
							data.putInt("operation", 10001);
							Object[] objs = new Object[2];
							objs[0] = mcontext;
							objs[1] = data;
							Message message = new Message();
							message.what = 3;
							message.obj = objs;
							WebInitializer.installHandler.sendMessage(message);
						}

						// Install runs only for status 0 or 1, with the APK path and version read
						// above; the path may be null when the property is missing.
						if (install_status > -1 && install_status < 2) {
							WebInitializer.installCore(mcontext, tbsApkPath, tbsCoreInstalledVer);
						}

						if (copy_status == 0) {
							// 启动拷贝内核
							WebInitializer.copyCore(mcontext, tbsCoreCopyVer);
						}
					}
				}
				break;
			}
		}
	}

}
