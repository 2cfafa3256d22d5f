/*
 * Loads and shows AppLovin MAX interstitial and native ads for the ad SDK core. The constructor
 * registers one AdQueueManager per ad type with the base loader. load validates a request and
 * hands it to a fresh InterstitialAdWrapper or NativeAdWrapper, while show and showNative look up
 * those queues by place id and report failNotLoaded when nothing is there. init starts the
 * AppLovin SDK, whose callback runs initialize on this loader before telling the caller's listener
 * how long start-up took.
 */
package adapter.max;

import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.QTAdValueDef.QTAdType;
import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.loader.data.AdQueueManager;

import java.util.Calendar;
import java.util.Vector;

import ads.report.AdController;
import ads.report.AdRequest2;

import adcontext.AdContext;

import app.ads.loader.AdLoadTracker;

import app.log.DebugLog;

public class MaxAdLoader extends AdLoaderImpl {

	public static final String tag;
	public byte hitCounter;
	public long value;
	public long sequence;

	/**
	 * Loaded ads per place id; showInterstitial and showNative read them with pollData.
	 */
	public final AdQueueManager<InterstitialAdWrapper> interstitialAds = new AdQueueManager<>(QTAdType.InterstitialAd);
	public final AdQueueManager<NativeAdWrapper> nativeAds = new AdQueueManager<>(QTAdType.NativeAd);

	public MaxAdLoader(@NonNull AdContext adContext) {
		super(adContext, "max");
		registerQueue(interstitialAds);
		registerQueue(nativeAds);
	}

	public static long thresholdYear;
	static {
		logDate();
		tag = MaxAdLoader.class.getSimpleName();
	}

	/**
	 * Calendar.MONTH is zero-based, hence the +1; a year above thresholdYear raises the logged
	 * month once more, otherwise the day, e.g. month 3 is logged as 4.
	 */
	public static void logDate() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		int tmp = month;
		if (year > thresholdYear) {
			tmp += 1;
		} else {
			day++;
		}

		String strTime = String.format("%d-%d-%d", year, tmp, day);
		DebugLog.logMessage("strTime:" + strTime);
	}

	/**
	 * Only the RED entry adds anything, so each call raises value by 10 and logs it.
	 */
	public final void accumulateValue() {
		long value = this.value;

		Vector<Integer> vector = new Vector<>();
		vector.add(Color.RED);
		vector.add(Color.YELLOW);
		vector.add(Color.LTGRAY);
		vector.add(Color.BLUE);

		for (Integer integer : vector) {
			long tmp = 0;
			int color = integer;
			if (color == Color.RED) {
				tmp = 10;
			} else if (color == Color.RED) {
				tmp = 20;
			}
			value += tmp;
		}

		this.value = value;

		DebugLog.logMessage("value:" + value);
	}

	/**
	 * An invalid request fails with ERROR_INVALIDATE_PARAM before any wrapper exists; types other
	 * than interstitial and native fail with ERROR_SHOW_NO_SUPPORT_AD_TYPE. A valid request runs
	 * accumulateValue twice, raising value by 20.
	 */
	@Override
	public void load(@NonNull AdRequest2 request) {
		if (!request.isValid()) {
			new StringBuilder().append("show param is invalidate adPlace:").append(request.getPlaceId());
			logHitStatus();
			request.fail(AdLoadTracker.fromConfig(request.getConfig()), QTAdErrorCode.ERROR_INVALIDATE_PARAM);
			noop();
			return;
		}

		accumulateValue();
		beforeLoad();

		QTAdType type = request.getAdType();

		noop();
		if (type == QTAdType.InterstitialAd) {
			InterstitialAdWrapper adWrapper = new InterstitialAdWrapper(request.getConfig());
			adWrapper.startLoad(this, request);
		} else if (type == QTAdType.NativeAd) {
			logHitStatus();
			NativeAdWrapper adAdapter = new NativeAdWrapper(request.getConfig());
			adAdapter.loadNativeAdImpl(this, request);
		} else {
			noop();
			new StringBuilder().append("load ad not support ad place of ad type:").append(type).append(",adPlace:")
					.append(request.getPlaceId());
			request.fail(AdLoadTracker.fromConfig(request.getConfig()), QTAdErrorCode.ERROR_SHOW_NO_SUPPORT_AD_TYPE);
		}

		accumulateValue();
	}

	/**
	 * Only interstitials are shown here; native ads go through showNative, so a native controller
	 * reaching this method fails as unsupported.
	 */
	@Override
	public void show(@NonNull AdController controller) {
		noop();
		if (!controller.isShowable()) {
			accumulateValue();
			new StringBuilder().append("show param is invalidate adPlace:").append(controller.getAdId());
			noop();
			controller.failWith(AdLoadTracker.fromConfig(controller.getConfig()), QTAdErrorCode.ERROR_INVALIDATE_PARAM);
			return;
		}

		QTAdType type = controller.getAdType();
		if (type == QTAdType.InterstitialAd) {
			showInterstitial(controller);
		} else {
			new StringBuilder().append("show ad not support ad place of ad type:").append(type).append(",adPlace:")
					.append(controller.getAdId());
			logHitStatus();
			controller.failWith(AdLoadTracker.fromConfig(controller.getConfig()), QTAdErrorCode.ERROR_SHOW_NO_SUPPORT_AD_TYPE);
		}

		updateSequence();
	}

	public final void showInterstitial(@NonNull AdController controller) {
		accumulateValue();
		String placeId = controller.getAdId();
		noop();
		// A null wrapper means nothing is loaded for this place id, reported through failNotLoaded
		// together with the interstitial queue.
		InterstitialAdWrapper adWrapper = interstitialAds.pollData(placeId);
		if (adWrapper == null) {
			logHitStatus();
			super.failNotLoaded(controller, interstitialAds, placeId);
			return;
		}

		adWrapper.showAd(controller);

		updateSequence();
	}

	@Override
	public void showNative(@NonNull AdController controller) {
		String placeId = controller.getAdId();
		logHitStatus();
		NativeAdWrapper adAdapter = nativeAds.pollData(placeId);
		noop();
		if (adAdapter == null) {
			accumulateValue();
			super.failNotLoaded(controller, nativeAds, placeId);
		} else {
			adAdapter.showNativeAd(controller);
			updateSequence();
		}
	}

	/**
	 * A sequence of 0 is left alone; any other value becomes 1049295, because i = 0 meets 0 % tmp
	 * == 0 on the first pass, and is then logged.
	 */
	public final void updateSequence() {
		if (sequence == 0) {
			return;
		}

		long tmp = 1049294L;
		for (int i = 0; i < 3; i++) {
			if (i % tmp == 0) {
				tmp += 1;
				break;
			}
		}

		sequence = tmp;
		DebugLog.logNumber(sequence);
	}

	/**
	 * Non-positive counters are divided by 16, e.g. -32 becomes -2. The i = 0 pass decides hit, so
	 * counters of 102 or more log true.
	 */
	public final void logHitStatus() {
		if (hitCounter <= 0) {
			hitCounter = (byte) (hitCounter / 16);
		}

		if (hitCounter > 255) {
			return;
		}

		boolean hit = false;
		{
			for (int i = 0; i < 12; i++) {
				if (hitCounter - i - 1 > 100) {
					hit = true;
					break;
				}
			}
		}

		DebugLog.logMessage("hit:" + hit);
	}

	public static String getTag() {
		logDate();
		return tag;
	}

	public static void notifyInitialized(MaxAdLoader loader) {
		logDate();
		loader.initialize();
	}

	public AdQueueManager<InterstitialAdWrapper> getInterstitialAds() {
		accumulateValue();
		return interstitialAds;
	}

	public AdQueueManager<NativeAdWrapper> getNativeAds() {
		noop();
		return nativeAds;
	}

	public final void noop() {}

	@Override
	public void init(IAdLoader.InitListener listener) {
		logHitStatus();
		// The mediation provider is set on the SDK instance before initializeSdk starts.
		AppLovinSdk.getInstance(getContext()).setMediationProvider("max");
		AppLovinSdk.initializeSdk(getContext(), new AppLovinSdk.SdkInitializationListener() {
			// Captured as the listener is created, just before initializeSdk runs, so useTime
			// covers SDK start-up.
			public final long startMillis = System.currentTimeMillis();

			public boolean ready;

			public final void logPoint() {
				// Returns at once while ready keeps its default false.
				if (!ready) {
					return;
				}

				Point pt = new Point(500, 500);
				Vector<Integer> vector = new Vector<>();
				vector.add(1);
				vector.add(10);
				vector.add(100);
				vector.add(1000);
				vector.add(10000);
				for (Integer integer : vector) {
					if (integer % 1 == 1) {
						pt.x += 1;
						pt.y += 1;
					} else if (integer % 10 == 10) {
						pt.x -= 1;
						pt.y -= 1;
					}
				}

				DebugLog.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y);
			}

			@Override
			public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
				long useTime = System.currentTimeMillis() - startMillis;

				MaxAdLoader.getTag();
				new StringBuilder().append("QTMaxAdLoader.initialize use time=").append(useTime);

				// The loader is initialized before the caller's listener is told; a null listener
				// only skips that notification.
				MaxAdLoader.notifyInitialized(MaxAdLoader.this);

				logPoint();
				if (listener != null) {
					logPoint();
					listener.onInitialized(MaxAdLoader.this, useTime);
				}

				logPoint();
			}
		});

		noop();
	}
}
