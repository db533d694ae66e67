/*
 * Saves and restores the state of a block-matching game canvas in MIDP record stores, and draws
 * its in-game pause menu. saveData writes a fixed sequence of the owner's fields into record 1 of
 * the store called storeName, and loadData reads them back in exactly that order, so the two
 * methods must always change together. saveOptions and loadOptions do the same for three option
 * values in a second store. drawMenu runs once per frame. Choosing save only sets saveRequested,
 * and the write happens at the start of the next drawMenu call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {
	/**
	 * Canvas whose fields are serialized and whose drawing and key-polling methods the menu uses.
	 */
	public BlockBlastCanvas game;
	/**
	 * Base name of the game-state store; the options store appends "OPTIONS" to it, giving
	 * "mixemOPTIONS".
	 */
	public String storeName;
	
	/**
	 * Highlighted menu item, kept in 0..4 and wrapping at both ends.
	 */
	public int menuIndex = 0;
	/**
	 * Set when the save item is chosen and cleared at the start of the next drawMenu call, which
	 * then performs the save.
	 */
	public boolean saveRequested = false;
	/**
	 * 0 shows the menu; any positive value shows the saving screen and counts down one step per
	 * 500 ms.
	 */
	public int stage = 0;
	/**
	 * Time of the last stage change, used to pace the saving-screen countdown.
	 */
	public long lastTime = 0;
	/**
	 * When true, drawMenu draws only the exit prompt and handles only its two soft keys.
	 */
	boolean exitConfirm = false;

	// true when the save record already exists
	public final boolean hasSaveData() {
		RecordStore rs;
		try {
			// Passing true creates an empty store if none exists; its next record ID is then 1, so
			// the check below reports no save.
			rs = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			return false;
		}
		try {
			// Record IDs start at 1 and increase with each add, so a next ID of 2 means exactly
			// one record, the save, has been added.
			if (rs.getNextRecordID() != 2) {
				return false;
			}
			return true;
		} catch (RecordStoreException e) {
			return false;
		} finally {
			closeStore(rs);
		}
	}

	// closes a store opened here, on the paths that return without the normal close
	private static void closeStore(RecordStore rs) {
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	public SaveManager(BlockBlastCanvas owner) {
		game = owner;
		// The literal is fixed, so every instance reads and writes the same stores.
		storeName = "mixem";
	}
	
	/**
	 * Returns the highlight to the first item and cancels a pending save; stage and exitConfirm
	 * are left as they are.
	 */
	public final void resetMenu() {
		menuIndex = 0;
		saveRequested = false;
	}
	
	// returns 0=save, 1=help, 2=soft key right, 3=exit confirmed, 4=tutorial, 5=sound, -1=nothing
	public final int drawMenu(Graphics graphics) {
		// The save runs at the start of the frame after the item was chosen. When the write
		// succeeds, stage jumps to 7 and that frame draws the "saving" screen.
		if (saveRequested) {
			saveRequested = false;
			// On failure stage becomes 0, so the menu is simply redrawn with no saving screen; on
			// success the new lastTime starts the 500 ms pacing.
			stage = saveData() == 0 ? 7 : 0;
			lastTime = System.currentTimeMillis();
		}
		
		// 繪製遊戲背景圖
		game.gameSprites[0].draw(0, 0, graphics);
		// Background, board and grid are drawn first so the menu band painted next covers them.
		game.drawAndMatchBlocks();
		// 繪製底座圖
		game.gameSprites[1].draw(0, 198, graphics);
		
		game.drawGrid();
		
		// 繪製菜單背景
		graphics.setColor(14925939);
		// The menu band spans y 40 to 160 across the full width, with 3-pixel stripes at y 42 and
		// y 155.
		graphics.fillRect(0, 40, game.host.width, 120);
		
		// 繪製菜單圖案
		graphics.setColor(13501952);
		graphics.fillRect(0, 42, game.host.width, 3);
		
		graphics.setColor(13501952);
		graphics.fillRect(0, 155, game.host.width, 3);

		// lightness steps 0,32,...,224, then 256 wraps to 0. That gives eight values per cycle.
		game.lightness = game.lightness + 32;
		if (game.lightness > 255) {
			game.lightness = 0;
		}

		if (!exitConfirm) {
			// Any positive stage means a save just finished, so the saving text is shown instead
			// of the items.
			if (stage == 0) {
				// menuSelection is 0 while the soft-key bars are drawn and menuIndex while the
				// items are drawn, so those calls see different values.
				game.menuSelection = 0;
				// 繪製【確定】【上一頁】功能
				game.drawSoftKeyBarBottom2();
				// 繪製【確定】【上一頁】功能
				game.drawSoftKeyBar();
				// 以下繪製菜單項目
				game.menuSelection = menuIndex;
				// All items are first drawn in style 555 at y = 50 + 20 × index; the switch below
				// redraws the highlighted one in style 666 with an icon at x 20. For example,
				// index 3 is drawn at y 110.
				game.drawMenuItem(555, "保存", 50);
				game.drawMenuItem(555, "帮助", 70);
				game.drawMenuItem(555, "教程", 90);
				// The label shows the current sound state; the toggle itself is left to the caller
				// through return code 5.
				if (game.soundOn == 1) {
					game.drawMenuItem(555, "声音开", 110);
				} else {
					game.drawMenuItem(555, "声音关", 110);
				}
				game.drawMenuItem(555, "菜单", 130);

				switch (menuIndex) {
					case 0:
						game.gameSprites[53].draw(20, 50, graphics);
						game.drawMenuItem(666, "保存", 50);
						break;
					case 1:
						game.gameSprites[53].draw(20, 70, graphics);
						game.drawMenuItem(666, "帮助", 70);
						break;
					case 2:
						game.gameSprites[53].draw(20, 90, graphics);
						game.drawMenuItem(666, "教程", 90);
						break;
					case 3:
						game.gameSprites[53].draw(20, 110, graphics);
						if (game.soundOn == 1) {
							game.drawMenuItem(666, "声音开", 110);
						} else {
							game.drawMenuItem(666, "声音关", 110);
						}
						break;
					case 4:
						game.gameSprites[53].draw(20, 130, graphics);
						game.drawMenuItem(666, "菜单", 130);
						break;
				}
				
				// At most one key action runs per frame: up is checked first, then down, then
				// select. Pressing up at index 0 wraps to 4.
				if (game.isKeyTapped(Canvas.UP) || game.isKeyTapped(Canvas.KEY_NUM2)) {
					menuIndex -= 1;
					if (menuIndex < 0) {
						menuIndex = 4;
					}
				} else {
					if (game.isKeyTapped(Canvas.DOWN) || game.isKeyTapped(Canvas.KEY_NUM8)) {
						menuIndex++;
						if (menuIndex > 4) {
							menuIndex = 0;
						}
					} else {
						// On select, save only flags the request so the write happens next frame,
						// tutorial switches to screen 21 here before returning 4, and exit opens
						// the confirmation prompt.
						if (game.isKeyTapped(Canvas.FIRE) || game.isKeyTapped(Canvas.KEY_NUM5) || game.isKeyTapped(121)) { //key_soft_left
							switch (menuIndex) {
								case 0:
									saveRequested = true;
									return 0;
								case 1:
									return 1;
								case 2:
									game.setScreen(21);
									return 4;
								case 3:
									return 5;
								case 4:
									exitConfirm = true;
									return -1;
							}
						} else {
							if (game.isKeyTapped(120)) { //key_soft_right
								return 2;
							}
						}
					}
				}
			} else {
				// Shown while stage counts down from 7 after a successful save.
				game.drawMenuItem(666, "正在保存数据", 100);
				game.drawMenuItem(666, "请稍候", 125);
				// Each step needs more than 500 ms, so going from 7 to 0 takes seven steps, at
				// least 3.5 seconds.
				if (System.currentTimeMillis() - lastTime > 500L) {
					stage -= 1;
					lastTime = System.currentTimeMillis();
				}
			}
		} else {
			// The prompt covers the whole screen, using getWidth and getHeight rather than the
			// width field used for the menu band.
			graphics.setColor(0);
			graphics.fillRect(0, 0, game.host.getWidth(), game.host.getHeight());
			graphics.setColor(0xffffff);
			int xCenter = game.host.getWidth() / 2;
			int yCenter = game.host.getHeight() / 2;
			graphics.drawString("是否退出", xCenter, yCenter, Graphics.TOP | Graphics.HCENTER);
			// The "yes" label sits over the left soft key (121, confirms) and "no" over the right
			// one (120, cancels).
			graphics.drawString("是", 0, game.host.getHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString("否", game.host.getWidth(), game.host.getHeight() - 5, Graphics.BOTTOM | Graphics.RIGHT);
			// The left soft key returns 3 for a confirmed exit. The right one returns -1, and the
			// menu reappears on the next frame because exitConfirm is cleared.
			if (game.isKeyTapped(121)) {
				exitConfirm = false;
				return 3;
			}
			if (game.isKeyTapped(120)) {
				exitConfirm = false;
				return -1;
			}
		}
		// Reached when no key acted this frame, including every frame of the saving screen.
		return -1;
	}
	
	// 0=ok, 2=error
	public final int loadData() {
		RecordStore rs = null;
		byte[] buffer = null;

		boolean recordOpenSuccess = true;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			recordOpenSuccess = false;
		}

		if (!recordOpenSuccess) {
			return 2; 
		}

		try {
			// With no save record nothing is read, the game fields keep their values and the
			// method still returns 0.
			int recordID = rs.getNextRecordID(); 
			if (recordID == 2) {
				buffer = rs.getRecord(1);
				// Fields are read in the order saveData writes them, with 4 bytes per int, 8 for
				// the long and 1 for the boolean: 2913 bytes in all.
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
				DataInputStream dis = new DataInputStream(bais);
				try {
					// 最上方一起儲存的變數
					game.soundOn = dis.readInt();
					game.countdownTicks = dis.readInt();
					game.lastTickTime = dis.readLong();
					game.seconds = dis.readInt();
					game.minutes = dis.readInt();
					game.hours = dis.readInt();
					game.score = dis.readInt();
					game.cursorX = dis.readInt();
					game.cursorY = dis.readInt();
					game.spareN = dis.readInt();
					game.depthLineY = dis.readInt();
					game.cursorCellA = dis.readInt();
					game.cursorCellB = dis.readInt();
					game.swapColorA = dis.readInt();
					game.swapColorB = dis.readInt();
					game.matchColor = dis.readInt();
					game.comboMultiplier = dis.readInt();
					game.cursorBlink = dis.readInt();
					game.riseCounter = dis.readInt();
					game.riseSpeedLimit = dis.readInt();
					game.risePause = dis.readInt();
					game.scrollFlag = dis.readInt();
					game.speedLevel = dis.readInt();
					game.boardCenterX = dis.readInt();
					game.boardCenterY = dis.readInt();
					game.boardLeft = dis.readInt();
					game.boardTop = dis.readInt();
					game.depthScaleY = dis.readInt();
					game.goalReached = dis.readInt();
					game.depthLevel = dis.readInt();
					game.startLevel = dis.readInt();
					game.gameMode = dis.readInt();
					game.gameState = dis.readInt();
					game.timerActive = dis.readInt();
					game.roundCount = dis.readInt();
					game.highlightFlag = dis.readInt();
					game.levelUpLevel = dis.readInt();
					game.endDelay = dis.readInt();
					game.speedUpTimer = dis.readInt();
					game.scrollOffset = dis.readInt();
					game.spareValue = dis.readInt();
					game.cellSize = dis.readInt();
					game.menuY = dis.readInt();
					game.depthRowCell = dis.readInt();
					game.comboFrames = dis.readInt();
					game.bonusValue = dis.readInt();
					game.bonusX = dis.readInt();
					game.bonusY = dis.readInt();
					game.spareX = dis.readInt();
					game.spareY = dis.readInt();
					game.blinkTick = dis.readInt();
					game.difficulty = dis.readInt();
					game.modeChoice = dis.readInt();
					// 13X6 = 78
					for (int i = 0; i < 78; i++) {
						game.cells[i].state = dis.readInt();
						game.cells[i].type = dis.readInt();
						game.cells[i].timer = dis.readInt();
						game.cells[i].frame = dis.readInt();
						game.cells[i].vacated = dis.readInt();
						game.cells[i].offsetX = dis.readInt();
						game.cells[i].offsetY = dis.readInt();
					}
					game.msgX = dis.readInt();
					game.msgY = dis.readInt();
					game.msgTicks = dis.readInt();
					game.msgActive = dis.readInt();
					// 20X6=120
					for (int i = 0; i < 20; i++) {
						game.particles[i].posX = dis.readInt();
						game.particles[i].posY = dis.readInt();
						game.particles[i].velX = dis.readInt();
						game.particles[i].velY = dis.readInt();
						game.particles[i].active = dis.readInt();
						game.particles[i].kind = dis.readInt();
					}
					// risePause is read a second time, matching its second write in saveData; both
					// reads get the same saved value.
					game.risePause = dis.readInt();
					game.pointsPerLevel = dis.readInt();
					game.selectedFirst = dis.readBoolean();
					game.colorCount = dis.readInt();
					game.energy = dis.readInt();
				} catch (IOException e) {
				}
			}
		} catch (RecordStoreException e) {
			// Failure paths close the store through closeStore before returning the error code.
			closeStore(rs);
			return 2;
		}

		// A normal close returns 0 whether or not a record was found.
		try {
			rs.closeRecordStore();
			return 0;
		} catch (RecordStoreException e) {
		}

		return 2;
	}
	
	/**
	 * Returns 0 on success and 2 if opening, serializing, writing or closing fails.
	 */
	public final int saveData() {
		RecordStore rs = null;
		byte[] buffer = null;
		
		boolean recordOpenSuccess = true;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			recordOpenSuccess = false;
		}

		if (!recordOpenSuccess) {
			return 2; 
		}
		
		// The whole state is built in memory first, so the store is not changed unless the full
		// buffer was produced.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// 最上方一起儲存的變數
			dos.writeInt(game.soundOn);
			dos.writeInt(game.countdownTicks);
			dos.writeLong(game.lastTickTime);
			dos.writeInt(game.seconds);
			dos.writeInt(game.minutes);
			dos.writeInt(game.hours);
			dos.writeInt(game.score);
			dos.writeInt(game.cursorX);
			dos.writeInt(game.cursorY);
			dos.writeInt(game.spareN);
			dos.writeInt(game.depthLineY);
			dos.writeInt(game.cursorCellA);
			dos.writeInt(game.cursorCellB);
			dos.writeInt(game.swapColorA);
			dos.writeInt(game.swapColorB);
			dos.writeInt(game.matchColor);
			dos.writeInt(game.comboMultiplier);
			dos.writeInt(game.cursorBlink);
			dos.writeInt(game.riseCounter);
			dos.writeInt(game.riseSpeedLimit);
			dos.writeInt(game.risePause);
			dos.writeInt(game.scrollFlag);
			dos.writeInt(game.speedLevel);
			dos.writeInt(game.boardCenterX);
			dos.writeInt(game.boardCenterY);
			dos.writeInt(game.boardLeft);
			dos.writeInt(game.boardTop);
			dos.writeInt(game.depthScaleY);
			dos.writeInt(game.goalReached);
			dos.writeInt(game.depthLevel);
			dos.writeInt(game.startLevel);
			dos.writeInt(game.gameMode);
			dos.writeInt(game.gameState);
			dos.writeInt(game.timerActive);
			dos.writeInt(game.roundCount);
			dos.writeInt(game.highlightFlag);
			dos.writeInt(game.levelUpLevel);
			dos.writeInt(game.endDelay);
			dos.writeInt(game.speedUpTimer);
			dos.writeInt(game.scrollOffset);
			dos.writeInt(game.spareValue);
			dos.writeInt(game.cellSize);
			dos.writeInt(game.menuY);
			dos.writeInt(game.depthRowCell);
			dos.writeInt(game.comboFrames);
			dos.writeInt(game.bonusValue);
			dos.writeInt(game.bonusX);
			dos.writeInt(game.bonusY);
			dos.writeInt(game.spareX);
			dos.writeInt(game.spareY);
			dos.writeInt(game.blinkTick);
			dos.writeInt(game.difficulty);
			dos.writeInt(game.modeChoice);
			// 13X6 = 78
			for (int i = 0; i < 78; i++) {
				dos.writeInt(game.cells[i].state);
				dos.writeInt(game.cells[i].type);
				dos.writeInt(game.cells[i].timer);
				dos.writeInt(game.cells[i].frame);
				dos.writeInt(game.cells[i].vacated);
				dos.writeInt(game.cells[i].offsetX);
				dos.writeInt(game.cells[i].offsetY);
			}
			dos.writeInt(game.msgX);
			dos.writeInt(game.msgY);
			dos.writeInt(game.msgTicks);
			dos.writeInt(game.msgActive);
			// 20X6=120
			for (int i = 0; i < 20; i++) {
				dos.writeInt(game.particles[i].posX);
				dos.writeInt(game.particles[i].posY);
				dos.writeInt(game.particles[i].velX);
				dos.writeInt(game.particles[i].velY);
				dos.writeInt(game.particles[i].active);
				dos.writeInt(game.particles[i].kind);
			}
			dos.writeInt(game.risePause);
			dos.writeInt(game.pointsPerLevel);
			dos.writeBoolean(game.selectedFirst);
			dos.writeInt(game.colorCount);
			dos.writeInt(game.energy);
		} catch (IOException e) {
			closeStore(rs);
			return 2;
		}
		buffer = baos.toByteArray();
		try {
			// A next ID of 2 means record 1 exists and is overwritten. On a fresh store, addRecord
			// creates record 1, so the next save takes the overwrite branch.
			int recordID = rs.getNextRecordID();
			if (recordID == 2) {
				rs.setRecord(1, buffer, 0, buffer.length);
			} else {
				rs.addRecord(buffer, 0, buffer.length);
			}
		} catch (RecordStoreException e) {
			closeStore(rs);
			return 2;
		}

		try {
			rs.closeRecordStore();
			return 0;
		} catch (RecordStoreException e) {
		} 

		return 2;
	}
	
	/**
	 * Returns 0 on success and 2 on any failure, with the same open, build, write and close steps
	 * as saveData.
	 */
	public final int saveOptions() {
		byte[] buffer = null;
		RecordStore rs = null;

		boolean recordOpenSuccess = true;
		try {
			// Options live in a separate store named storeName + "OPTIONS", so saving options
			// never touches the game-state record. soundOn, difficulty and pointsPerLevel are stored
			// in both places.
			rs = RecordStore.openRecordStore(storeName + "OPTIONS", true);
		} catch (RecordStoreException e1) {
			recordOpenSuccess = false;
		}

		if (!recordOpenSuccess) {
			return 2;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// The layout is three ints: soundOn, difficulty, pointsPerLevel. loadOptions reads them
			// back in the same order.
			dos.writeInt(game.soundOn);
			dos.writeInt(game.difficulty);
			dos.writeInt(game.pointsPerLevel);
		} catch (Exception e) {
			closeStore(rs);
			return 2;
		}
		// The record is 12 bytes, three 4-byte ints.
		buffer = baos.toByteArray();
		try {
			// Uses the same test as saveData: overwrite record 1 when it exists, otherwise add it.
			int recordID = rs.getNextRecordID();
			if (recordID == 2) {
				rs.setRecord(1, buffer, 0, buffer.length);
			} else {
				rs.addRecord(buffer, 0, buffer.length);
			}
		} catch (RecordStoreException e) {
			closeStore(rs);
			return 2;
		}
		try {
			rs.closeRecordStore();
			return 0;
		} catch (RecordStoreException e) {
		} 
		return 2;
	}

	// 0=ok, 2=error
	public final int loadOptions() {
		byte[] buffer = null;
		RecordStore rs = null;

		boolean recordOpenSuccess = true;
		try {
			rs = RecordStore.openRecordStore(storeName + "OPTIONS", true);
		} catch (RecordStoreException e1) {
			recordOpenSuccess = false;
		}

		if (!recordOpenSuccess) {
			return 2;
		}

		try {
			int recordID = rs.getNextRecordID(); 
			if (recordID == 2) {
				buffer = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
				DataInputStream dis = new DataInputStream(bais);
				try {
					// Reads in the order saveOptions writes them, so reordering one without the
					// other would swap the values.
					game.soundOn = dis.readInt();
					game.difficulty = dis.readInt();
					game.pointsPerLevel = dis.readInt();
				} catch (IOException e) {
				}
			}
		} catch (RecordStoreException e) {
			closeStore(rs);
			return 2;
		}

		try {
			rs.closeRecordStore();
			return 0;
		} catch (RecordStoreException e) {
		} 

		return 2;
	}
}
