/**
 * Entity holds the state of one level object: position and velocity in 8.8 fixed point, animation
 * frame, hitbox bounds and per-type stats. load fills it from a level record and ends in setState,
 * which picks the first frame, rebuilds bounds from the animation's hitbox table and can load
 * speeds. Each tick update calls move, whose checkHorizontal and checkVertical push the entity out
 * of solid tiles and record the tile touched on each side. update then adds acceleration and runs
 * handleInput for type 0 or interact for type 1. render draws the entity relative to a camera and
 * advances its animation. Shared state lives in the static fields of Game and Level.
 */
public final class Entity {

	public Animation animation;
	/**
	 * Positions and velocities use 8 fractional bits, so the pixel value is posX >> 8.
	 */
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	public int frame;
	/**
	 * Counts ticks on the current frame. It is a byte, so once it goes negative advanceFrame stops
	 * returning new frames until setState resets it.
	 */
	public byte frameTimer;
	/**
	 * Row in the animation tables. -1 means hidden: setState then sets frame to -1, so update and
	 * advanceFrame do nothing.
	 */
	public int state = 1;
	public int frameIndex;
	public int type;
	public int[] args;
	public int accelX;
	public int accelY;
	/**
	 * When true, advanceFrame holds the last frame instead of wrapping to the first; setState
	 * clears it.
	 */
	public boolean looping;
	public int cooldown;
	/**
	 * Its sign follows flags[0]: load and changeType set -44 when that flag is set, and setFacing
	 * negates it.
	 */
	public int tilt = 44;
    public int spriteOffset = -34;
	public int[] animCounters;
	public int delay;
	public boolean reversed = false;
	public boolean locked = false;
	/**
	 * Index into Level.entities and Level.types; changeType writes the new type back at this
	 * index.
	 */
	public int slot;
	/**
	 * Only filled for types 2 to 8, from the level number in load.
	 */
	public int[] stats = new int[4];
	public int invulnTimer;
	/**
	 * Fixed-point x limits. move applies them only when both are positive.
	 */
	public int leftLimit;
	public int rightLimit;
	/**
	 * Tile code touched on each side during the last move, or -1. Type 0 counts hitDown 3 or 4 as
	 * standing on ground.
	 */
	public int hitUp;
	public int hitDown;
	public int hitLeft;
	public int hitRight;
	public boolean showEffects;
	/**
	 * Eight groups of four ints: a value passed to Game.drawEffect that marks the group active
	 * when positive, world x, world y, and a rise offset.
	 */
	public int[] effects = new int[32];
	/**
	 * flags[0] mirrors horizontally and flips x speeds, flags[1] flips vertically, and update
	 * skips the entity while flags[3] is false.
	 */
	public boolean[] flags = new boolean[4];
	/**
	 * Hitbox edges relative to the pixel position, in the order left, up, right, down.
	 */
	public int[] bounds = new int[4];
	
	public Entity() {
		animCounters = new int[4];
		this.args = new int[4];
	}
	
	/**
	 * Clears motion, animation and collision flags, and sets state to -1 so the entity is hidden.
	 * args, stats, effects, slot and the limits are kept.
	 */
	public final void reset() {
		animation = null;
		posX = 0;
		posY = 0;
		velX = 0;
		velY = 0;
		accelX = 0;
		accelY = 0;
		for (int i = 0; i < 4; i++) {
			flags[i] = false;
			bounds[i] = 0;
			animCounters[i] = 0;
		}
		frame = 0;
		frameTimer = 0;
		state = -1;
		frameIndex = 0;
		type = 0;
		looping = false;
		cooldown = 0;
	}
	
	/**
	 * Entity records are 19 bytes (type, state, flags, two skipped bytes, args[0], args[1], then
	 * six shorts), so i / 19 is this record's slot index, kept in slot. Positions are stored with
	 * 8 fractional bits: a stored x of 100 becomes posX 25600.
	 */
	public final void load(byte[] data, int i) {
		slot = i / 19;
		type = data[i++];
		animation = Level.animations[type];
		state = data[i++];
		byte flags = data[i++];
		this.flags[0] = (flags & 1) != 0;
		this.flags[1] = (flags & 2) != 0;
		this.flags[2] = (flags & 4) != 0;
		this.flags[3] = (flags & 8) != 0;
		// Facing comes from bit 0 of the flags byte.
		tilt = this.flags[0] ? -44 : 44;
		i++;
		i++;
		args[0] = data[i++];
		args[1] = data[i++];
		posX = Game.readShort(data, i) << 8;
		i += 2;
		posY = Game.readShort(data, i) << 8;
		i += 2;
		leftLimit = Game.readShort(data, i) << 8;
		i += 2;
		rightLimit = Game.readShort(data, i) << 8;
		i += 2;
		args[2] = Game.readShort(data, i);
		i += 2;
		args[3] = Game.readShort(data, i);
		int j;
		for (j = 0; j < effects.length; j++) {
			effects[j] = 0;
		}
		// Slot 0 is the player. Its saved position and facing are replaced by Game.exitData, which
		// interact fills when a door is used.
		if (slot == 0) {
			posX = Game.exitData[1] << 8;
			posY = Game.exitData[2] << 8;
			this.flags[0] = Game.exitData[0] != 0;
			// On difficulty 2 a type 0 player is switched to type 17. Difficulties 0 and 1 reload
			// type 0.
			if (type == 0) {		
				if (Game.difficulty == 0) {
					changeType(0, 0, false);
				} else if (Game.difficulty == 1) {
					changeType(0, 0, false);
				} else {
					if (Game.difficulty == 2)
						changeType(17, 0, false);
				}
			}
			System.out.println("Xpos = " + (posX >> 8) + "," + type);
		}
		// Level-scaled strength. For levels 11 and up the second formula replaces the first: level
		// 12 gives 24 to 26, not 36 to 38. Math.abs of nextInt() % 3 is 0 to 2. With j = 15:
		// stats[1] = 340, doubled to 680; stats[2] = 90; stats[3] = 51.
		if (type == 2 || type == 3 || type == 4 || type == 5 || type == 6
				|| type == 7 || type == 8) {
			j = 0;
            if (Game.levelNumber == 17)
                j = 1;
			if (Game.levelNumber <= 20) {
				j = Game.levelNumber * 3 + Math.abs(Game.random.nextInt() % 3);
			}
			if (j == 0)
				j = 1;
			if (Game.levelNumber >= 11)
				j = Game.levelNumber * 2 + Math.abs(Game.random.nextInt() % 3);
			this.args[3] = j;
			this.stats[0] = this.args[3];
			this.stats[1] = 60 + 20 * (this.stats[0] - 1);
			this.stats[2] = 19 + 4 * (this.stats[0] - 1) + this.stats[0];
			this.stats[3] = 8 + 2 * (this.stats[0] - 1) + this.stats[0];
			if (type == 7) {
				this.stats[1] = this.stats[1] * 5;
				this.stats[2] = this.stats[2] + 50;
			}
			if (type == 8) {
				this.stats[1] = this.stats[1] * 4;
				this.stats[2] = this.stats[2] + 50;
			}
			if (Game.levelNumber >= 17)
				this.stats[2] += 30;
			this.stats[1] = this.stats[1] * 2;
		}
		// Starts the loaded state and, with flag bit 1, loads its speeds from the animation.
		setState(state, 1);
	}
	/**
	 * Writes only the flags byte, at record offset 2, with the same bit layout that load reads.
	 * Every other byte is left unchanged.
	 */
	public final void save(byte[] data, int i) {
		i++;
		i++;
		byte f = 0;
		if (flags[0])
			f = 1;
		if (flags[1])
			f += 2;
		if (flags[2])
			f += 4;
		if (flags[3])
			f += 8;
		data[i] = f;
	}
	public final void render(int x, int y) {
		// Types 0, 4, 11 and 12 are drawn without the off-screen test.
		if (type > 0 && type != 4 && type != 11 && type != 12) {
			if (!isVisible(this)) {
				return;
			}
		}
		x = (posX >> 8) - x;
		y = (posY >> 8) - y;
		animation.draw(x, y, flags[0], flags[1], frame, slot);
		// Effects tick only inside render, so their timing follows the render rate.
		if (type != 1 && type != 12 && type != 11) {
			updateEffects();
		}
		// Frames advance only in phase 7 while not paused. During a transition they still advance
		// on levels 20 and 22.
		if (Game.phase == 7 && !Game.paused && !Game.transitioning) {
			advanceFrame(false);
		} else if (Game.transitioning && (Game.levelNumber == 22 || Game.levelNumber == 20) && !Game.paused && Game.phase == 7) {
			advanceFrame(false);
		}
	}
	
	/**
	 * Returns the current frame, or -1 when the animation is stopped. Without force it waits until
	 * frameTimer reaches frameLength for the current index. Past the last index it either stays on
	 * the last frame (looping) or wraps to index 0.
	 */
	private int advanceFrame(boolean force) {
		if (frame == -1) {
			return -1;
		}
		if (frameTimer < 0) {
			return -1;
		}
		if (!force) {
			frameTimer++;
			if (frameTimer < animation.frameLength(state, frameIndex)) {
				return frame;
			}
		}
		if (++frameIndex >= animation.frameCounts[state]) {
			if (looping) {
				frameIndex--;
			} else {
				frameIndex = 0;
			}
		}
		// The frame byte is masked to an unsigned value from 0 to 255.
		frame = animation.frameAt(state, frameIndex) & 255;
		frameTimer = 0;
		return frame;
	}
	
	/**
	 * Behaviour of type 1 objects, chosen by state. Most states follow the player's position,
	 * state 9 follows the entity in slot args[1], and state 4 copies only the player's y.
	 */
	private void interact() {
		Entity player = Level.entities[Game.playerIndex];
		if (this.state == 0 || this.state == 4 || this.state == 6 || this.state == 2 || this.state == 9 || this.state == 5 || this.state == 7) {
			
		} else {
			this.posX = player.posX;
			this.posY = player.posY;
		}
		if (this.state == 9) {
			this.posX = Level.entities[args[1]].posX;
			this.posY = Level.entities[args[1]].posY;
		}
		if (this.state == 4) {
			this.posY = player.posY;
		}
		switch (state) {
			// Door: when the player's 16-pixel box overlaps this object's and the player is in
			// state 0 or 1, the player is set to state 0. Facing, x and y go into exitData for the
			// next load, and a transition starts.
			case 0:
				if ((player.posX >> 8) + 16 > this.posX >> 8
						&& player.posX >> 8 < (this.posX >> 8) + 16
						&& (player.posY >> 8) + 16 > this.posY >> 8
						&& player.posY >> 8 < (this.posY >> 8) + 16
						&& ((player.state == 1) || (player.state == 0))) {
			
					player.setState(0, 1);
					Game.exitData[0] = args[1];
					Game.exitData[1] = args[2];
					Game.exitData[2] = args[3];
					Game.transitioning = true;
				}
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				if ((player.posX >> 8) + 16 > this.posX >> 8
						&& player.posX >> 8 < (this.posX >> 8) + 16
						&& (player.posY >> 8) + 16 > this.posY >> 8) {
					player.getClass();
				}
				break;
			case 4:
				this.velX = Game.baseSpeed << 8;
				break;
			// Trigger: fires when the player is to the right and not below, and entity 0 is in
			// state 0 or 1. Clearing flags[3] stops later updates of this object, so it fires
			// once.
			case 5:
				if (player.posX > this.posX && player.posY <= this.posY
						&& (Level.entities[0].state == 0 || Level.entities[0].state == 1)) {
					Level.entities[0].setState(0, 1);
					Game.setLink(args[0], slot);
					Game.activate(args[1]);
					flags[2] = false;
					flags[3] = false;
				}
				break;
			// Like case 5, but without the player-state check. When args[0] is 1, it also zeroes
			// args[0] of the next slot.
			case 6:
				if (player.posX > this.posX && player.posY <= this.posY) {
					Game.activate(args[0]);
					flags[2] = false;
					flags[3] = false;
					if (args[0] == 1) {
						Level.entities[slot + 1].args[0] = 0;
					}
				}
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
				break;
			case 10:
				break;	
			}
	}
	
	
	
	/**
	 * Player control. velX is forced to the base speed before and after the state logic. Left and
	 * right move 4 pixels (1024) per tick and stay 20 pixels inside the camera edges.
	 */
	private void handleInput() {
		velX = Game.baseSpeed << 8;

		if (isLeftPressed(false)) {
			if (posX >> 8 > Level.cameraX + 20)
				posX -= 1024;
		} else if (isRightPressed(false)) {
			if (posX >> 8 < Level.cameraX + Game.viewWidth - 20)
				posX += 1024;
		} else if (isJumpPressed(true) && Game.ammo[2] > 0 && Game.isFirePressedAlt()) {
			Game.ammo[2]--;

		}
		// State 0 is on the ground, 1 and 3 are rising, and 2 is falling. In state 0 a jump is
		// overridden by state 2 when hitDown is not a floor tile.
		switch (state) {
		case 0:
			if (isUpPressed(true) || isFirePressed(false)) {
				System.out.println("aaaaaaaaaaaa");
				setState(1, 1);
			}
			else if (isSpecialPressed(true) && Game.ammo[1] > 0) {
				Game.ammo[1]--;
				setState(3, 1);
			}
			if (hitDown != 3 && hitDown != 4)
				setState(2, 1);
				
			break;
		case 1:
		case 3:
			// A new jump while airborne spends ammo[0] and restarts state 1. Landing on tile 3 or
			// 4 returns to state 0.
			if ((isUpPressed(true) || isFirePressed(false)) && Game.ammo[0] > 0) {
				System.out.println("bbbbbbbbbbbbbbbb");
				Game.ammo[0]--;
				setState(1, 1);
			}
			if (hitDown == 3 || hitDown == 4)
				setState(0, 1);
			break;
		case 2:
			if ((isUpPressed(true) || isFirePressed(false)) && Game.ammo[0] > 0) {
				Game.ammo[0]--;
				setState(1, 1);
			}
			if (hitDown == 3 || hitDown == 4)
				setState(0, 1);
			break;
		}
		velX = Game.baseSpeed << 8;
	}
	/**
	 * The listed types are always visible. Others count as off screen when the hitbox lies more
	 * than 100 pixels outside the camera view.
	 */
	private static boolean isVisible(Entity e) {
		if (e.type == 7 || e.type == 12 || e.type == 1 || e.type == 13
				|| e.type == 14 || e.type == 24 || e.type == 25
				|| e.type == 30) {
			return true;
		}
		if ((e.posX >> 8) + e.bounds[0] > Level.cameraX + Game.viewWidth + 100
				|| (e.posX >> 8) + e.bounds[2] < Level.cameraX - 100
				|| (e.posY >> 8) + e.bounds[1] > Level.cameraY + Game.viewHeight + 100
				|| (e.posY >> 8) + e.bounds[3] < Level.cameraY - 100) {
			return false;
		}
		return true;
	}
	/**
	 * Returns false when the entity was skipped this tick: flags[3] cleared, state hidden, or off
	 * screen for types 1 and above. invulnTimer still counts down in all three cases.
	 */
	public final boolean update() {
		if (invulnTimer > 0)
			invulnTimer--;
		if ((!flags[3])) {
			return false;
		}
		if (frame == -1) {
			return false;
		}

		if (type >= 1) {
			if (!isVisible(this)) {
				return false;
			}
		}
		if (cooldown > 0) {
			cooldown--;
		}
		// Types 10, 15, 16, 26 and 32 and above are not moved here.
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
			move(false);
			break;
		}
		// Acceleration is added after the move, so it affects the next tick. Fall speed is capped
		// at 4096, which is 16 pixels per tick.
		velX += accelX;
		velY += accelY;
		if (velY > 4096) {
			velY = 4096;
		}
		switch (type) {
		case 0:
			handleInput();
			break;
		case 1:
			interact();
			break;
		}
		return true;
	}
	
	/**
	 * With velX 10240 and a tileWidth of 16, 10240 / 16 = 640 and 640 >> 8 = 2, giving 3 steps of
	 * 3413. The remainder of the division is dropped.
	 */
	private boolean move(boolean force) {
		if (!force && velX == 0 && velY == 0) {
			return false;
		}
		// split the movement into steps no longer than one tile
		int steps = Math.max(Math.abs(velX / Game.tileWidth) >> 8, Math.abs(velY / Game.tileHeight) >> 8) + 1;
		int xa = velX / steps;
		int ya = velY / steps;
		this.hitLeft = -1;
		this.hitRight = -1;
        this.hitUp = -1;
        this.hitDown = -1;
        // Types outside this list stop at ledges (only when not moving vertically), at walls and
        // at level edges. isBlockedX probes both sides and can snap posX as a side effect.
        if (type != 0 && type != 1 && type != 2 
        		&& type != 9 && type != 13 && type != 18
        		&& type != 17 && type != 20 && type != 16
        		&& type != 23 
        		) {
        	if (!hasGroundAhead(xa > 0) && ya == 0 || isBlockedX(xa > 0) || isOutOfBounds(posX >> 8, xa > 0))
                xa = 0;
            if (leftLimit > 0 && rightLimit > 0) {
                if (posX < leftLimit && xa < 0)
                    xa = 0;
                if (posX > rightLimit && xa > 0)
                    xa = 0;
            }
        }
		// Each step moves x and resolves walls, then moves y and resolves floors and ceilings. A
		// blocked axis stops for the remaining steps.
		for (int i = 0; i < steps; i++) {
			posX += xa;
			if (velX != 0) {
				boolean blocked;
                if (velX > 0) {
					blocked = checkHorizontal(1, false);
				} else {
					blocked = checkHorizontal(-1, false);
				}
					if (blocked) {
						xa = 0;
					}
			}
			posY += ya;
			if (velY != 0) {
				boolean blocked;
                if (velY > 0) {
					blocked = checkVertical(1, false);
				} else {
					blocked = checkVertical(-1, false);
				}
					if (blocked) {
						ya = 0;
					}
			}
		}
		// ya is also 0 when |velY| is smaller than steps, so a tiny vertical speed is dropped
		// here as well. Only a downward stop clears accelY.
		if (ya == 0) {
			if (velY > 0) {
				accelY = 0;
			}
			velY = 0;
		}
		// Probes one pixel beyond each side not already touched, so contact is recorded even
		// without motion. hitDown is what handleInput reads as ground.
		if (hitLeft == -1 && velX <= 0) {
			checkHorizontal(-1, true);
		}
		if (hitRight == -1 && velX >= 0) {
			checkHorizontal(1, true);
		}
		if (hitUp == -1 && velY <= 0) {
			checkVertical(-1, true);
		}
		if (hitDown == -1 && velY >= 0) {
		checkVertical(1, true);
		}
		return true;
	}
	
	private static boolean isFirePressed(boolean old) {
		if (Game.paused) {
			return false;
		}
		if (Game.transitioning) {
			return false;
		}
		// Here old selects Game.held. In the left/right/jump/up helpers, old selects
		// Game.pressed instead.
		int keys = (old ? Game.held : Game.pressed);
		if ((keys & 16416) != 0) {
			return true;
		}
		return false;
	}
	private static boolean isSpecialPressed(boolean old) {
		if (Game.paused) {
			return false;
		}
		if (Game.transitioning) {
			return false;
		}
		int keys = (old ? Game.held : Game.pressed);
		if ((keys & 2304) != 0) {
			return true;
		}
		return false;
	}
	/**
	 * Unlike the fire and special checks, this one ignores transitioning but returns false when
	 * lives is -1.
	 */
	private static boolean isUpPressed(boolean old) {
		if (Game.lives == -1) {
			return false;
		}
		if (Game.paused) {
			return false;
		}
		int keys = (old ? Game.pressed : Game.held);
		if ((keys & 1028) != 0) {
			return true;
		}
		return false;
	}
	private static boolean isLeftPressed(boolean old) {
		if (Game.paused) {
			return false;
		}
		if (Game.transitioning) {
			return false;
		}
		int keys = (old ? Game.pressed : Game.held);
		if ((keys & 4112) != 0) {
			return true;
		}
		return false;
	}
	private static boolean isRightPressed(boolean old) {
		if (Game.paused) {
			return false;
		}
		if (Game.transitioning) {
			return false;
		}
		int keys = (old ? Game.pressed : Game.held);
		if ((keys & 8256) != 0) {
			return true;
		}
		return false;
	}
	private static boolean isJumpPressed(boolean old) {
		if (Game.paused) {
			return false;
		}
		if (Game.transitioning) {
			return false;
		}
		int keys = (old ? Game.pressed : Game.held);
		if ((keys & 2) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Turning mirrors the velocity, acceleration, tilt and hitbox. Nothing happens when the facing
	 * is already the same.
	 */
	public final void setFacing(boolean left) {
		if (flags[0] == left) {
			return;
		}
		flags[0] = left;
		velX = -velX;
		accelX = -accelX;
		tilt = -tilt;
		updateBounds();
	}
	
	/**
	 * The flags parameter hides the field, so the facing array is reached as this.flags. Bit 1
	 * loads four speeds per state (velX, velY, accelX, accelY). The x values are mirrored by
	 * facing, velY by flags[1] or reversed, and accelY only by flags[1].
	 */
	public final void setState(int newState, int flags) {
		state = newState;
		if (state == -1) {
			frame = -1;
			frameIndex = -1;
			updateBounds();
			return;
		}
		frameIndex = 0;
		frameTimer = 0;
		frame = animation.frameAt(state, frameIndex);
		looping = false;
		updateBounds();
		if ((flags & 1) > 0) {
			velX = animation.speeds[state * 4 + 0];
			if (this.flags[0]) {
				velX = -velX;
			}
			velY = animation.speeds[state * 4 + 1];
			if (this.flags[1] || reversed) {
				velY = -velY;
			}
			accelX = animation.speeds[state * 4 + 2];
			if (this.flags[0]) {
				accelX = -accelX;
			}
			accelY = animation.speeds[state * 4 + 3];
			if (this.flags[1]) {
				accelY = -accelY;
			}
		}
	}
	/**
	 * Zeroes bounds, then fills them from eight bytes per frame, of which the first four are used.
	 * When mirrored, left and right swap and change sign: left -5 and right 9 become left -9 and
	 * right 5.
	 */
	private int[] updateBounds() {
		for (int b = 0; b < 4; b++) {
			bounds[b] = 0;
		}
		byte[] hb = animation.hitboxes;
		if (frame != -1 && hb != null) {
			// frameAt may return a signed byte (setState does not mask it), so the frame is made
			// unsigned here before it is used as an index.
			frame &= 0xff;
			bounds[1] = hb[frame * 8 + 1];// up
			bounds[3] = hb[frame * 8 + 3];// down
			if (flags[0]) {// mirrored
				bounds[0] = (byte) -hb[frame * 8 + 2];// left
				bounds[2] = (byte) -hb[frame * 8 + 0];// right
			} else {
				bounds[0] = hb[frame * 8 + 0];// left
				bounds[2] = hb[frame * 8 + 2];// right
			}
		}
		return bounds;
	}
	/**
	 * Tests a point 16 pixels ahead. The right limit is levelRight plus one view width.
	 */
	private static boolean isOutOfBounds(int xPos, boolean movesRight) {
		int x = xPos + (movesRight ? 16 : -16);
		if (x >= Level.levelRight + Game.viewWidth && movesRight || x <= Level.levelLeft && !movesRight) {
			return true;
		}
		return false;
	}
	
	private boolean isBlockedX(boolean movesRight) {
		if (checkHorizontal(-1, true) && !movesRight) {
			return true;
		}
		if (checkHorizontal(1, true) && movesRight) {
			return true;
		}
		return false;
	}
	/**
	 * Places the feet on slope tiles. Tile 5 uses offsetRight, the distance from the right edge of
	 * the cell. Example with 16-pixel tiles, right edge at x 35 and posY pixel 40: offsetRight =
	 * 12, row 2, feet at 32 + 12 - 1 = 43. A higher x gives higher feet, and tile 6 mirrors this
	 * using offsetLeft. If the first cells miss, the row above, the row below or the next column
	 * is tried, depending on facing.
	 */
	private boolean snapToSlope() {
		boolean facingLeft = flags[0];
		int checkRight = ((posX >> 8) + bounds[2]) / Game.tileWidth;
		int offsetRight = Game.tileWidth - 1 - ((posX >> 8) + bounds[2]) % Game.tileWidth;
		int checkUp = ((posY >> 8) + (facingLeft ? 1 : 0)) / Game.tileHeight;
		int checkLeft = ((posX >> 8) + bounds[0]) / Game.tileWidth;
		int offsetLeft = ((posX >> 8) + bounds[0]) % Game.tileWidth;
		int checkDown = ((posY >> 8) + (facingLeft ? 0 : 1)) / Game.tileHeight;
		
		if (Game.tileAt(checkRight, checkUp) == 5) {
			posY = (-1 - bounds[3] + checkUp * Game.tileHeight + offsetRight) << 8;
			return true;
		} else if (Game.tileAt(checkLeft, checkDown) == 6) {
			if (!facingLeft)
				posY = (-1 - bounds[3] + checkDown * Game.tileHeight + offsetLeft) << 8;
			else
				posY = (-bounds[3] + checkDown * Game.tileHeight + offsetLeft) << 8;
			return true;
		} else if (facingLeft) {
			if (Game.tileAt(checkRight, checkUp + 1) == 5) {
				posY = (Game.tileHeight * (checkUp + 1) - bounds[3] + offsetRight) << 8;
				return true;
			}
			if (Game.tileAt(checkRight + 1, checkUp) == 5) {
				posY = (-1 - bounds[3] + Game.tileHeight * (checkUp + 1)) << 8;
				return true;
			}
			if (Game.tileAt(checkLeft, checkDown - 1) == 6) {
				posY = (-1 - bounds[3] + Game.tileHeight * (checkDown - 1) + offsetLeft) << 8;
				return true;
			}
		} else {
			if (Game.tileAt(checkRight, checkUp - 1) == 5) {
				posY = (-1 - bounds[3] + Game.tileHeight * (checkUp - 1) + offsetRight) << 8;
				return true;
			}
			if (Game.tileAt(checkLeft, checkDown + 1) == 6) {
				posY = (Game.tileHeight * (checkDown + 1) - bounds[3] + offsetLeft) << 8;
				return true;
			}
			if (Game.tileAt(checkLeft - 1, checkDown) == 6) {
				posY = (-1 - bounds[3] + Game.tileHeight * (checkDown + 1)) << 8;
				return true;
			}
		}
		return false;
	}
	/**
	 * Same placement as snapToSlope, with the facing test inverted. checkVertical uses it for
	 * types 3, 4 and 20.
	 */
	private boolean snapToSlopeAlt() {
		boolean facingRight = !flags[0];
		int checkRight = ((posX >> 8) + bounds[2]) / Game.tileWidth;
		int offsetRight = Game.tileWidth - 1 - ((posX >> 8) + bounds[2]) % Game.tileWidth;
		int checkUp = ((posY >> 8) + (facingRight ? 1 : 0)) / Game.tileHeight;
		int checkLeft = ((posX >> 8) + bounds[0]) / Game.tileWidth;
		int offsetLeft = ((posX >> 8) + bounds[0]) % Game.tileWidth;
		int checkDown = ((posY >> 8) + (facingRight ? 0 : 1)) / Game.tileHeight;
		
		if (Game.tileAt(checkRight, checkUp) == 5) {
			posY = (-1 - bounds[3] + checkUp * Game.tileHeight + offsetRight) << 8;
			return true;
		}
		if (Game.tileAt(checkLeft, checkDown) == 6) {
			if (!facingRight) {
				posY = (-1 - bounds[3] + checkDown * Game.tileHeight + offsetLeft) << 8;
			} else {
				posY = (-bounds[3] + checkDown * Game.tileHeight + offsetLeft) << 8;
			}
			return true;
		}
		if (facingRight) {
			if (Game.tileAt(checkRight, checkUp + 1) == 5) {
				posY = ((Game.tileHeight * (checkUp + 1)) - bounds[3] + offsetRight) << 8;
				return true;
			}
			if (Game.tileAt(checkRight + 1, checkUp) == 5) {
				posY = (-1 - bounds[3] + (Game.tileHeight * (checkUp + 1))) << 8;
				return true;
			}
			if (Game.tileAt(checkLeft, checkDown - 1) == 6) {
				posY = (-1 - bounds[3] + Game.tileHeight * (checkDown - 1) + offsetLeft) << 8;
				return true;
			}
		} else {
			if (Game.tileAt(checkRight, checkUp - 1) == 5) {
				posY = (-1 - bounds[3] + Game.tileHeight * (checkUp - 1) + offsetRight) << 8;
				return true;
			}
			if (Game.tileAt(checkLeft, checkDown + 1) == 6) {
				posY = ((Game.tileHeight * (checkDown + 1)) - bounds[3] + offsetLeft) << 8;
				return true;
			}
			if (Game.tileAt(checkLeft - 1, checkDown) == 6) {
				posY = (-1 - bounds[3] + (Game.tileHeight * (checkDown + 1))) << 8;
				return true;
			}
		}
		return false;
	}
	/**
	 * Probes the row just below the feet, one pixel past the leading edge. flags[0] shifts the
	 * tested column one to the right, otherwise one to the left. The result is true for a tile of
	 * 3 or more when the cell below the probe is not a slope. Past the room's right edge the
	 * result is false.
	 */
	private boolean hasGroundAhead(boolean movesRight) {
		
	      int floorY = (posY >> 8) + bounds[3];

	        int checkY = (floorY + 1) / Game.tileHeight;
	        int checkX;
	        if (!movesRight) {
	            checkX = ((posX >> 8) + bounds[0] - 1) / Game.tileWidth;
	        } else {
	            checkX = ((posX >> 8) + bounds[2] + 1) / Game.tileWidth;
	            if ((posX >> 8) + bounds[2] + 1 >= Game.roomSize[0] * Game.tileWidth) {
	                return false;
	            }
	        }
	        if (Game.tileAt(flags[0] ? checkX + 1 : checkX - 1, checkY) >= 3
	                && Game.tileAt(checkX, checkY + 1) != 5
	                && Game.tileAt(checkX, checkY + 1) != 6) {
	            return true;
	        }
	        return false;
	}
	/**
	 * With modified true it probes one pixel outside the edge. Rows are inset one pixel at the top
	 * and bottom so floors and ceilings don't count as walls. Only tile 3 blocks, and posX is
	 * snapped so the edge sits just outside that column.
	 */
	private boolean checkHorizontal(int horz, boolean modified) {
		if (type == 11 || type == 12 || type == 13
				|| type == 14 || type == 23
				|| type == 24 || type == 33 && state == 6 || type == 16) {
			return false;
		}
		int border;
		if (horz == -1) {
			border = (posX >> 8) + bounds[0];
			if (modified) {
				border--;
			}
		} else {
			border = (posX >> 8) + bounds[2];
			if (modified) {
				border++;
			}
		}
		// A negative border would divide toward column 0, so it is forced to column -1.
		int cx = (border < 0 ? -1 : border / Game.tileWidth);
		int topRow = ((posY >> 8) + bounds[1] + 1) / Game.tileHeight;
		int bottomRow = ((posY >> 8) + bounds[3] - 1) / Game.tileHeight;
		int tile = 0;
		for (int i = bottomRow; i >= topRow; i--) {
			tile = Game.tileAt(cx, i);
			if (tile == 3) {
				if (horz == -1 || horz == 0 && flags[0]) {
					posX = (-bounds[0] + Game.tileWidth * (cx + 1)) << 8;
				} else {
					posX = (-1 - bounds[2] + cx * Game.tileWidth) << 8;
				}
				modified = true;
				break;
			}
		}
		// On a probe the hit field is set even without a wall: it gets the last tile scanned (the
		// top row), or 0 when no row is scanned.
		if (modified) {
			if (horz == -1) {
				hitLeft = tile;
			} else if (horz == 1) {
				hitRight = tile;
			}
		}
		return (tile == 3);
	}
	/**
	 * Returns whether the vertical move is blocked. Slopes are resolved first and reported as tile
	 * 5, which does not block, so posY is snapped but the step goes on. Upward, only tile 3 stops
	 * the entity; downward, tiles 3 and 4 do.
	 */
	private boolean checkVertical(int vert, boolean modified) {
		if (type == 11 || type == 12 || type == 13
				|| type == 14) {
			return false;
		}

		int cxleft = ((posX >> 8) + bounds[0]) / Game.tileWidth;
		int cxright = ((posX >> 8) + bounds[2]) / Game.tileWidth;
		int border = posY >> 8;
		if (vert < 0) {
			border += bounds[1];
			if (modified) {
				border--;
			}
		} else if (vert > 0) {
			border += bounds[3];
			if (modified) {
				border++;
			}
		}
		int cy = border / Game.tileHeight;
		int tile = 0;
		// Slopes are tested only when falling or resting.
		if (velY >= 0 && (type <= Game.solidLimit || type == 5 || type == 7 || type == 6 || type == 17)) {
			if (snapToSlope()) {
				tile = 5;
				modified = true;
			}
		}
		if ((type == 4 || type == 3 || type == 20)) {
			if (snapToSlopeAlt()) {
					tile = 5;
					modified = true;
			}
		}

		if (tile != 5) {
			for (int i = cxleft; i <= cxright; i++) {
				tile = Game.tileAt(i, cy);
				if (vert < 0 && tile != 3
						|| vert > 0
						&& (tile < 3 || tile > 4)) {
					continue;
				}
				if (vert == -1) {
					// Up places the top edge at the start of the row below the tile; down places
					// the bottom edge one pixel above the tile row.
					posY = (Game.tileHeight * (cy + 1) - bounds[1]) << 8;
				} else if (vert == 1) {
					posY = (-1 - bounds[3] + cy * Game.tileHeight) << 8;
				}
				modified = true;
				break;
			}
		}
		if (modified) {
			if (vert < 0) {
				hitUp = tile;
			} else if (vert > 0) {
				hitDown = tile;
			}
		}
		
		if (vert == -1) {
			return (tile == 3);
		}
		return (tile >= 3 && tile <= 4);
	}
	
	/**
	 * The old animation's image is released before the new animation is taken, so this order must
	 * be kept. The type is mirrored into Level.types, and the new state starts with its speeds.
	 */
	public final void changeType(int newType, int state, boolean unload) {
		int oldType = type;
		type = newType;
		Level.types[slot] = type;
		if (unload && Level.isCleanupType(oldType)) {
			animation.image = null;
		}
		animation = Level.animations[newType];
		tilt = this.flags[0] ? -44 : 44;
		animation.reset();
		setState(state, 1);
	}

	/**
	 * Each active effect is drawn at its world position minus the camera, raised by its offset.
	 * The offset grows by 3 per call and the group is cleared once it passes 30, so an effect
	 * starting at 0 is drawn 11 times.
	 */
	private void updateEffects() {
		int shown = 0;
		if (showEffects) {
			for (int i = 0; i < 8; i++) {
				if (effects[i * 4] > 0) {
					shown++;
					Game.drawEffect(Game.effectsImage, effects[i * 4], effects[i * 4 + 1] - Level.cameraX, effects[i * 4 + 2] - Level.cameraY - effects[i * 4 + 3],
							10, 12, 0);
					effects[i * 4 + 3] = effects[i * 4 + 3] + 3;
					if (effects[i * 4 + 3] > 30) {
						for (int j = 0; j < 4; j++) {
							effects[i * 4 + j] = 0;
						}
					}
				}
				// All 8 slots are counted before showEffects is turned off.
				if (i == 7) {
					if (shown == 0) {
						showEffects = false;
					}
				}
			}
		}
	}
}
