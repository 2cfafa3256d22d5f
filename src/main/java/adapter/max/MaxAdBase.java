/*
 * Base for AppLovin MAX ad loaders: handleAd copies a loaded MaxAd's network name and placement
 * into the subtitle and ad tag while raising a running total. The nested EventListener keeps its
 * own counters, updated from MaxAdListener callbacks: load and hide run mixScore, load failure,
 * display and display failure run trimCount, and clicks run logPoint.
 */
package adapter.max;

import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;

import java.util.Vector;

import app.ads.loader.AdLoaderBase;

import app.log.DebugLog;

public abstract class MaxAdBase<T> extends AdLoaderBase<T> {

	public long total;

	public MaxAdBase(@NonNull AdUnitConfigItem config) {
		super(config);
	}

	/**
	 * Only the RED entry matches a branch, so each call adds 10 to total and logs it.
	 */
	private void accumulateScore() {
		long total = this.total;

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
			total += tmp;
		}

		this.total = total;

		DebugLog.logMessage("value:" + total);
	}

	/**
	 * accumulateScore runs twice on both paths, so total grows by 20 per call; a null ad leaves
	 * subtitle and tag untouched.
	 */
	public void handleAd(MaxAd ad) {
		accumulateScore();
		if (ad == null) {
			accumulateScore();
			return;
		}

		accumulateScore();

		setSubtitle(ad.getNetworkName());
		setAdTag(ad.getNetworkPlacement());
	}

	public static class EventListener implements MaxAdListener {

		public long score;

		/**
		 * Applies +10, -20, *30 and +40 in that order, so a score of 0 becomes 10, -10, -300 and
		 * finally -260.
		 */
		public final void mixScore() {
			long score = this.score;

			int[] array = new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
			for (int ii = 0; ii < array.length; ii++) {
				long tmp = 0;
				int color = array[ii];
				if (color == Color.RED) {
					tmp = 10;
				} else if (color == Color.WHITE) {
					score -= 20;
					continue;
				} else if (color == Color.CYAN) {
					score *= 30;
					continue;
				} else if (color == Color.LTGRAY) {
					tmp = 40;
				}
				score += tmp;
			}

			this.score = score;
		}

		public int count;
		/**
		 * Zero and negative counts return at once; otherwise count is divided by 523, e.g. 1046
		 * becomes 2, and a result of 5 or less logs whether the loop ran at all.
		 */
		public final void trimCount() {
			int j = this.count;
			if (j << 1 <= 0) {
				return;
			}

			this.count = j / 523;

			if (4 + 1 < count) {
				return;
			}

			boolean hit = false;
			for (int ii = 0; ii < count; ii++){
				if (ii < 1 + 1) {
					hit = true;
				}
			}
			DebugLog.logMessage("contain:" + hit);
		}

		public boolean pointEnabled;

		/**
		 * None of the listed values meets either modulo test, so an enabled call logs 500,500.
		 */
		public final void logPoint() {
			if (!pointEnabled) {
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
		public void onAdLoaded(MaxAd ad) {
			mixScore();
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {
			trimCount();
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			trimCount();
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			logPoint();
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			mixScore();
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			trimCount();
		}
	}
}
