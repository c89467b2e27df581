package com.talbeza.android.nfbookreader.scalescroll;

/**
 * Movement on one axis can be locked out for a gesture. The first detectDirection call after reset
 * decides which axis, and that choice holds until the next reset.
 */
public final class DirectionLocker {

	// ロックするかどうか決定済みか
	private boolean decided;
	// Y方向の移動を無視するか
	private boolean lockedY;
	// X方向の移動を無視するか
	private boolean lockedX;

	public DirectionLocker() {
		reset();
	}

	/**
	 * 移動方向の決定を未決定にする
	 */
	public void reset() {
		decided = false;
		lockedY = false;
		lockedX = false;
	}

	/**
	 * 指定された移動量から移動方向を決定する
	 * 
	 * @param x x方向の移動量
	 * @param y y方向の移動量
	 */
	public void detectDirection(float x, float y) {
		if (!decided) {
			decided = true;
			float ax = Math.abs(x);
			float ay = Math.abs(y);
			// A move at least twice as large on one axis locks the other axis. For example, x=10,
			// y=4 ignores y, while x=10, y=6 locks neither.
			if (ax >= ay * 2) {
				// y軸の移動は無視
				lockedY = true;
			} else if (ay >= ax * 2) {
				// x軸の移動は無視
				lockedX = true;
			}
		}
	}

	/**
	 * x方向の移動を制限する
	 * 
	 * @param x 制限前の移動量
	 * @return 制限後の移動量
	 */
	public float constrainX(float x) {
		return lockedX ? 0 : x;
	}

	/**
	 * y方向の移動を制限する
	 * 
	 * @param y 制限前の移動量
	 * @return 制限後の移動量
	 */
	public float constrainY(float y) {
		return lockedY ? 0 : y;
	}
}
