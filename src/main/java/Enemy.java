/*
 * Drives one on-screen actor through three sprites: a main sprite and an optional shadow and name
 * tag that follow it when it moves, updates and paints. Player-style methods take a key code or
 * health value, pick an animation and return an int state code. Hazard-style methods spawn the
 * actor above or beside another Enemy, move it, test collisions and reset it for the next spawn.
 * All instances share one static GameCanvas for randomRange and for reading and writing
 * battleState. One of the setup methods must run before any other method, because the main sprite
 * is used without a null check.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy {
	
	/**
	 * The main sprite. posX and posY usually track its position, but several methods change only
	 * one side, so the two can drift apart.
	 */
	public Sprite sprite = null;
	/**
	 * Optional overlay sprite. moveBy, updateSprites, paint and setVisible skip it when null, but
	 * most state methods call it directly, so those need setupSprites.
	 */
	public Sprite shadow = null;
	/**
	 * Optional label sprite placed one sprite height above the main sprite. setNameFrame always
	 * makes it visible.
	 */
	public Sprite nameTag = null;
	public int baseSpeed = 20;
	/**
	 * Hidden-spawn countdown. attackMove and spawnAt drain it by canvas.randomRange(0, 2, false)
	 * per call and spawn once it is no longer positive. After a hit it is set to 10 plus
	 * randomRange(3, 8), and spawnProjectile sets it to baseSpeed.
	 */
	public int waitTimer = baseSpeed;
	public int maxCooldown = 200;
	/**
	 * Flight steps left in pursue and attackMoveAlt. spawnProjectile and spawnProjectileLeft
	 * refill it from maxCooldown, and at zero the actor plays frame 18 and hides.
	 */
	public int cooldown = 200;
	public int turnInterval = 10;
	/**
	 * Drained at random in pursue and attackMoveAlt. When it reaches zero the actor turns, and it
	 * is refilled from turnInterval.
	 */
	public int turnCountdown = 20;
	/**
	 * Whether a hazard is in play. The spawn methods do nothing while it is true, and the reset
	 * branches clear it so the next spawn can happen.
	 */
	public boolean active  = false;
	public int targetX = 0;
	/**
	 * Y where a falling hazard stops. Most hazard checks compare posY or sprite.y against it, and
	 * paintShadow treats 0 as no ground at all.
	 */
	public int groundY = 0;
	
	public boolean dying = false;
	public int wobbleTimer = 0;
	public boolean stunned = false;
	public int attackStep = 0;
	public boolean recovering = false;
	public boolean jumped = false;
	/**
	 * Set on the player by attackPlayer when touched. restoreState and restoreStateWithDir clear
	 * it.
	 */
	public boolean finished = false;
	public boolean paralyzed = false;
	public boolean hit = false;
	/**
	 * Ticks left in a stun. tryGrab sets it to 50, and tickStun counts it down before clearing
	 * paralyzed.
	 */
	public int stunTimer = 0;
	public boolean flipped = false;
	public boolean grounded = false;
	public int waitCount = 0;
	public int burstCount = 0;
	public int hitCount = 0;
	public int jumpCount = 0;
	public boolean landed = false;
	public int spinCount = 0;
	public int reserve = 0;
	public int power = 0;
	public boolean invincible = false;
	public boolean spawned = false;
	public boolean gameOver = false;
	public int score = 0;
	public int lives = 2;
	public int stepSize = 1;
	public int velocityX = 0;
	public int climbStep = 0;
	public int posX = 0;
	public int posY = 0;
	public int fallSpeed = 0;
	/**
	 * For player use, 0 picks the first frame column in setAnimFrame and setShadowFrame, and any
	 * other value picks the second. For projectiles, 1 to 8 select the step direction in pursue
	 * and attackMoveAlt.
	 */
	public int facing = 0;
	public int rangeMin = 3;
	/**
	 * Fall speed bounds for randomRange when attackMove or spawnAt spawns the hazard.
	 * setFallSpeedRange overwrites them.
	 */
	public int rangeMax = 5;
	public int speedX = 0;
	/**
	 * Per-step distances for pursue. altSpeedX and altSpeedY play the same role in attackMoveAlt.
	 * setDashSpeed sets all four.
	 */
	public int speedY = 0;
	public int altSpeedX = 0;
	public int altSpeedY = 0;
	public int boostTimer = 0;
	public boolean boosting = false;
	public boolean overheated = false;
	public int jumpStartY = 0;
	public boolean jumping = false;
	/**
	 * Shared by every instance. Hazard methods draw random numbers from it and change its
	 * battleState, so one actor's collision can change the state every other actor sees.
	 */
	private static GameCanvas canvas;

	
	
	/**
	 * Loads all three sprites and stores the start position. The name tag starts hidden, and the
	 * shadow's visibility is left as Sprite sets it. The sprites are not placed here, so moveBy or
	 * setPosition must run before they appear at posX, posY.
	 */
	public void setupSprites(String parentPath, String dataFile, int startX, int startY, String subPath, String subDataFile, String nameDir, String nameData)
	{
		sprite = new Sprite(parentPath, dataFile);
		shadow = new Sprite(subPath, subDataFile);
		nameTag = new Sprite(nameDir, nameData);
		nameTag.setVisible(false);
		posX = startX;
		posY = startY;
		sprite.setVisible(true);
	}

	/**
	 * Loads only the main sprite. This suits actors that use only the hazard methods, which touch
	 * neither shadow nor nameTag.
	 */
	public void setupSprite(String parentPath, String dataFile, int startX, int startY) {
		sprite = new Sprite(parentPath, dataFile);
		posX = startX;
		posY = startY;
		sprite.setVisible(true);
	}	
	
	/**
	 * Replaces the main sprite but keeps posX and posY, for example to swap the art of an actor
	 * that is already placed.
	 */
	public void initSprite(String parentPath, String dataFile)
	{
		sprite = new Sprite(parentPath, dataFile);
		sprite.setVisible(true);
	}

	/**
	 * Sets the sprite to posX + xStep, posY + yStep without changing posX or posY. For example,
	 * posX 50, posY 100, a step of (4, 0) and height 20 put the sprite at (54, 100) and the tag at
	 * (54, 80). The shadow takes the sprite's top-left corner.
	 */
	public void moveBy(int xStep, int yStep) {
		sprite.setPosition(posX + xStep, posY + yStep);
		
		if (shadow != null) {
			shadow.setPosition(sprite.x, sprite.y);
		}
		
		if (nameTag != null) {
			nameTag.setPosition(sprite.x, sprite.y-sprite.getHeight());
		}
	}	
	
	/**
	 * Advances each present sprite once. Call it once per tick so animations reach their finished
	 * flag, which most state methods wait for.
	 */
	public void updateSprites()
	{
		sprite.update();
		if (shadow != null) {
			shadow.update();
		}
		
		if (nameTag != null) {
			nameTag.update();
		}		
	}
	
	/**
	 * Paints the main sprite, then the shadow, then the tag, so each is drawn over the one before.
	 */
	public void paint(Graphics g)
	{
		sprite.paint(g);
		
		if (shadow != null)
		{
			shadow.paint(g);
		}
		
		if (nameTag != null)
		{
			nameTag.paint(g);
		}		
	}

	/**
	 * Leaves the name tag alone, because the state methods control its visibility themselves.
	 */
	public void setVisible(boolean state)
	{
		sprite.setVisible(state);
		
		if (shadow != null)
		{
			shadow.setVisible(state);
		}
	}
	
	/**
	 * Key -1004 moves right and -1003 left by velocityX. Key -1002 moves down and -1001 up by
	 * climbStep, and while isFalling those two move nothing. The groundY parameter hides the field
	 * of the same name. Horizontal limits keep half a sprite width inside both the map and
	 * maxScrollRight. With width 16 and mapPixelWidth 320, rightward steps stop once posX reaches
	 * 312.
	 */
	public void move(int keyCode, TileMap map, boolean inBattle, boolean isFalling, int groundY, int maxScrollRight, int maxScrollDown) {

		switch (keyCode) 
		{
		case -1004:
			if (flipped == false)
			{
				facing = 0;
			}
			if (posX < map.mapPixelWidth - (sprite.getWidth() >> 1) && posX + map.scrollX < maxScrollRight - (sprite.getWidth() >> 1))
			{
				// The sprite takes the same step as posX, so a check later in the tick sees it there.
				posX += velocityX;
				sprite.moveBy(velocityX, 0);
			}
			break;
		case -1003:
			if (flipped == false)
			{
				facing = 1;
			}
			if (posX > sprite.getWidth() >> 1 && posX + map.scrollX > 0)
			{
				posX -= velocityX;
				sprite.moveBy(-velocityX, 0);
			}
			break;
		case -1002:
			if (isFalling)
			{
				if (posY < map.mapPixelHeight - 6 && posY + map.scrollY < maxScrollDown) 
				{
					sprite.moveBy(0, 0);
				}					
			}
			else if (posY < map.mapPixelHeight + groundY - 6 && posY + map.scrollY < maxScrollDown)
			{
				posY += climbStep;
				sprite.moveBy(0, climbStep);
			}
			break;
		case -1001:
			if (isFalling)
			{
				if (posY > sprite.getHeight() >> 1 && posY + map.scrollY > 0) 
				{
					sprite.moveBy(0, 0);
				}
			}
			else if (sprite.y > groundY + (sprite.getHeight() >> 1) && posY + map.scrollY > 0)
			{
				posY -= climbStep;
				sprite.moveBy(0, -climbStep);
			}
			break;
		}
		 
		// Outside battle the map scrolls after every call, even when no key moved the actor.
		if (!inBattle)
		{
			map.scrollAll(posX, posY);
		}
	}
	
	/**
	 * Passes mode arguments 1 and 0 with both sprites' y values to Sprite.collidesWith and returns
	 * its answer unchanged.
	 */
	public boolean collidesWith(Sprite enemySprite)
	{
		if (sprite.collidesWith(enemySprite, 1, 0, sprite.y, enemySprite.y))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns 1 only when the animation has finished and the story is done. If it has finished
	 * but the story is not done, the frame stays unchanged and 0 is returned.
	 */
	public int playStory(boolean storyDone)
	{
		if (sprite.finished)
		{
			if (storyDone)
			{
				setSubFrame(0, true);
				// Requests a collection once the story is over.
				System.gc();
				return 1;
			}
		}
		else
		{
			// setSubFrame calls setFrame only when the frame differs, so calling this every tick
			// does not set frame 1 again while it plays.
			setSubFrame(1, false);
		}
		return 0;
	}
	
	/**
	 * Works like playStory but goes through setAnimFrame. Type 11 maps to frame 22 for either
	 * facing, and type 0 becomes frame 0 or 1 depending on facing.
	 */
	public int playStorySimple(boolean storyDone)
	{
		if (sprite.finished)
		{
			if (storyDone)
			{
				setAnimFrame(0, true);
				System.gc();
				return 1;
			}
		}
		else
		{
			setAnimFrame(11, false);
		}
		return 0;
	}
	
	/**
	 * Animates a different sprite, the target, and hides this actor's shadow and tag in every
	 * branch. It returns 14 until the target has finished and storyDone is true, then resets the
	 * target to frame 0 and returns 15.
	 */
	public int hitTarget(Sprite target, boolean loop, boolean storyDone, StoryDialog storyDialog)
	{
		if (target.finished)
		{
			if (storyDone)
			{
				target.setFrame(0, true);
				shadow.setVisible(false);
				nameTag.setVisible(false);
				return 15;
			}
			else
			{
				shadow.setVisible(false);
				nameTag.setVisible(false);
				return 14;
			}
		}
		else
		{
			target.setFrame(1, loop);
			shadow.setVisible(false);
			nameTag.setVisible(false);	
			return 14;
		}
	}

	/**
	 * Uses sub frame 1 when power is positive and sub frame 0 otherwise, and always returns 1.
	 * When the frame changes, the saved pose is put back, so the new frame keeps the pose the old
	 * one had.
	 */
	public int playIdle()
	{
		if (power <= 0)
		{
			int lastFrame = sprite.getFrame();
			int lastPose = sprite.getPose();
			setSubFrame(0, true);
			if (lastFrame != sprite.getFrame()) 
			{
				sprite.setPose(lastPose);
			}				
			return 1;
		}
		else
		{
			int lastFrame = sprite.getFrame();
			int lastPose = sprite.getPose();
			setSubFrame(1, true);
			if (lastFrame != sprite.getFrame()) 
			{
				sprite.setPose(lastPose);
			}			
			return 1;
		}
	}
	
	public int performAction(int keyCode)
	{
		// -1001 to -1004 are the direction keys
		switch (keyCode) 
		{
		case -1001:
		case -1002:
		case -1003:
		case -1004:
			// With reserve left, a direction key plays anim type 1, and with none it plays type 2.
			// With facing 1 and reserve 0, type 2 becomes frame 5 and shadow type 1 becomes shadow
			// frame 2. Either way the code is 2.
			if (reserve > 0)
			{
				int lastFrame = sprite.getFrame();
				int lastPose = sprite.getPose();
				setAnimFrame(1, true);
				if (lastFrame != sprite.getFrame()) 
				{
					sprite.setPose(lastPose);
				}				
				setShadowFrame(1, true);
				shadow.setVisible(true);
				nameTag.setVisible(false);	
				return 2;
			}
			else
			{
				int lastFrame = sprite.getFrame();
				int lastPose = sprite.getPose();
				setAnimFrame(2, true);
				if (lastFrame != sprite.getFrame()) 
				{
					sprite.setPose(lastPose);
				}				
				setShadowFrame(1, true);
				shadow.setVisible(true);
				nameTag.setVisible(false);
				return 2;
			}
		// Any non-direction key, including 0, hides the shadow and tag, plays anim type 0 and
		// returns 1.
		default:
			shadow.setVisible(false);
			setAnimFrame(0, true);
			nameTag.setVisible(false);		
			return 1;
		}
	}
	
	/**
	 * While health is positive, sub frame 3 plays and 3 is returned each tick until the sprite
	 * finishes, then sub frame 0 and 1. At zero or below it plays sub frame 2, sets gameOver and
	 * returns 10 on every call.
	 */
	public int handleDamage(int health)
	{
		if (health > 0)
		{
			if (sprite.finished)
			{
				setSubFrame(0, true);
				return 1;
			}
			else
			{
				setSubFrame(3, false);
				return 3;
			}
		}
		else
		{
			setSubFrame(2, false);
			gameOver = true;		
			return 10;
		}

	}

	/**
	 * Same flow as handleDamage, but the frames depend on facing: type 5 gives frame 10 or 11, and
	 * type 12 gives frame 23 for either facing.
	 */
	public int handleDamageWithDir(int health)
	{
		if (health > 0)
		{
			shadow.setVisible(false);
			if (sprite.finished)
			{
				setAnimFrame(0, true);
				return 1;
			}
			else
			{
				setAnimFrame(5, false);
				nameTag.setVisible(false);
				return 3;
			}
		}
		else
		{
			shadow.setVisible(false);
			setAnimFrame(12, false);
			gameOver = true;
			return 10;
		}
	}
	
	/**
	 * Returns 10 in both branches. It plays anim 12 with name frame 5 until the sprite finishes,
	 * then hides the sprite and shadow.
	 */
	public int defeat()
	{
		if (sprite.finished) 
		{
			sprite.setVisible(false);
			shadow.setVisible(false);
			return 10;
		} 
		else 
		{
			setAnimFrame(12, false);
			shadow.setVisible(false);
			setNameFrame(5, true);
			gameOver = true;			
			return 10;
		}		
	}
	
	public int restoreState(int keyCode)
	{
		// Only no key (0) takes the first branch; any key returns straight to state 1.
		if (keyCode == 0)
		{
			if (sprite.finished)
			{
				setSubFrame(0, true);
				finished = false;
				return 1;
			}
			else
			{
				// Returns 4 while sub frame 3 plays, so the caller keeps calling until the
				// animation is done.
				setSubFrame(3, false);	
				return 4;
			}			
		}
		else
		{
			setSubFrame(0, true);
			finished = false;
			return 1;
		}		
	}
	
	public int restoreStateWithDir(int keyCode)
	{
		// Only no key (0) plays the animation. Any key returns straight to state 1.
		if (keyCode == 0)
		{
			if (sprite.finished)
			{
				setAnimFrame(0, true);
				finished = false;
				shadow.setVisible(false);
				nameTag.setVisible(false);	
				return 1;
			}
			else
			{
				setAnimFrame(4, false);
				shadow.setVisible(false);
				// setNameFrame also makes the tag visible, so the label shows for as long as this
				// animation runs.
				setNameFrame(4, false);
				return 4;
			}			
		}
		else
		{
			setAnimFrame(0, true);
			finished = false;
			shadow.setVisible(false);
			return 1;
		}		
	}
	
	// while flipped is set, moving does not change the facing
	public int jumpBack()
	{
		// Returns 6 while anim 6 plays with flipped set. Once it finishes, it goes back to idle,
		// clears flipped and returns 1.
		if (sprite.finished)
		{
			setAnimFrame(0, true);
			shadow.setVisible(false);
			flipped = false;
			return 1;
		}
		else
		{
			setAnimFrame(6, false);
			shadow.setVisible(false);
			flipped = true;
			return 6;
		}
	}
	
	/**
	 * For positive screenX the main sprite plays anim 17 while the shadow plays type 2. After the
	 * main sprite finishes, the shadow switches to type 0 and stays shown until it finishes too.
	 * It returns 7 through both stages and 1 at the end. For zero or negative screenX it shows
	 * name frame 5 and returns 10.
	 */
	public int jumpForward(int screenX)
	{
		if (screenX > 0)
		{
			if (sprite.finished)
			{
				setShadowFrame(0, false);
				if (shadow.finished)
				{
					setAnimFrame(0, true);
					shadow.setVisible(false);
					return 1;
				}
				else
				{
					shadow.setVisible(true);
					return 7;
				}
			}
			else
			{
				setAnimFrame(17, false);
				setShadowFrame(2, false);
				if (shadow.finished)
				{
					shadow.setVisible(false);
				}
				else
				{
					shadow.setVisible(true);
				}
				setNameFrame(3, false);	
				return 7;
			}			
		}
		else
		{
			setNameFrame(5, true);
			return 10;
		}		
	}
	
	/**
	 * While paralyzed every key returns 8, with anim 15 for direction keys and 16 for others.
	 * Otherwise it matches performAction's idle and move frames without the shadow, returning 2 or
	 * 1.
	 */
	public int stepBack(int keyCode)
	{
		if (paralyzed)
		{
			switch (keyCode) 
			{
			case -1001:
			case -1002:
			case -1003:
			case -1004:
				setAnimFrame(15, true);	
				shadow.setVisible(false);
				return 8;
			default:
				setAnimFrame(16, true);
				shadow.setVisible(false);
				return 8;
			}			
		}
		else
		{
			switch (keyCode) 
			{
			case -1001:
			case -1002:
			case -1003:
			case -1004:
				setAnimFrame(1, true);					
				shadow.setVisible(false);
				return 2;

			default:
				setAnimFrame(0, true);
				shadow.setVisible(false);
				return 1;
			}			
		}
	}
	
	/**
	 * Keys -1001 to -1005 end the dodge with code 1. Any other key, 0 included, keeps anim 8
	 * looping and returns 12.
	 */
	public int dodge(int keyCode)
	{
		switch (keyCode) 
		{
		case -1003:
		case -1004:						
		case -1001:
		case -1002:
		case -1005:
			setAnimFrame(0, true);
			shadow.setVisible(false);
			setNameFrame(2, false);
			return 1;
		default:
			setAnimFrame(8, true);
			shadow.setVisible(false);
			setNameFrame(2, true);
			return 12;
		}			
	}
	
	/**
	 * Returns 11 while anim 14 plays (frame 25 or 26) with name frame 0, then goes back to idle
	 * with name frame 1 and returns 1.
	 */
	public int fallDown()
	{
		if (sprite.finished)
		{
			shadow.setVisible(false);
			setAnimFrame(0, true);
			setNameFrame(1, false);
			return 1;
		}
		else
		{
			shadow.setVisible(false);
			setAnimFrame(14, false);
			setNameFrame(0, false);
			return 11;
		}
	}
	
	/**
	 * Each tick before the animation finishes adds backX and backY to posX and posY, so backX -2
	 * over 5 ticks moves posX 10 left. The sprite itself is not moved here. Once finished it hides
	 * both sprites and returns 10.
	 */
	public int knockback(int backX, int backY)
	{
		if (sprite.finished)
		{
			sprite.setVisible(false);
			shadow.setVisible(false);
			return 10;
		}
		else
		{
			posX += backX;
			posY += backY;
			shadow.setVisible(false);
			setAnimFrame(10, false);
			return 16;
		}
	}
	
	/**
	 * Returns 15 while anim 13 (frame 24) plays with the sprite forced visible, then 17.
	 */
	public int launch()
	{
		if (sprite.finished)
		{
			shadow.setVisible(false);
			return 17;
		}
		else
		{
			shadow.setVisible(false);
			sprite.setVisible(true);
			setAnimFrame(13, false);
			return 15;
		}
	}

	public int hurtBy(int keyCode)
	{
		// Only no key (0) plays the hurt animation. Any key returns to idle.
		if (keyCode == 0)
		{
			shadow.setVisible(false);
			setAnimFrame(9, true);
			return 13;
		}
		else
		{
			shadow.setVisible(false);
			setAnimFrame(0, true);
			return 1;
		}
	}	

	/**
	 * For types 0 to 10, facing 0 gives even frames 0 to 20 and any other facing gives the odd
	 * frame after. Types 11 to 13 map to 22, 23 and 24 for both. Types 14 to 17 use pairs from
	 * 25/26 up to 31/32. For example, type 15 with facing 1 gives 28. Any other type leaves
	 * sprite.frame unchanged.
	 */
	public void setAnimFrame(int type, boolean synchAnim)
	{
		if (facing == 0)
		{
			switch (type) 
			{
			case 0:
				sprite.frame = 0;
				break;
			case 1:
				sprite.frame = 2;
				break;
			case 2:
				sprite.frame = 4;
				break;
			case 3:
				sprite.frame = 6;
				break;
			case 4:
				sprite.frame = 8;
				break;
			case 5:
				sprite.frame = 10;
				break;
			case 6:
				sprite.frame = 12;
				break;
			case 7:
				sprite.frame = 14;
				break;
			case 8:
				sprite.frame = 16;
				break;
			case 9:
				sprite.frame = 18;
				break;
			case 10:
				sprite.frame = 20;
				break;
			case 11:
				sprite.frame = 22;
				break;
			case 12:
				sprite.frame = 23;
				break;
			case 13:
				sprite.frame = 24;
				break;
			case 14:
				sprite.frame = 25;
				break;
			case 15:
				sprite.frame = 27;
				break;
			case 16:
				sprite.frame = 29;
				break;
			case 17:
				sprite.frame = 31;
				break;					
			}
		}
		else
		{
			switch (type) 
			{
			case 0:
				sprite.frame = 1;
				break;
			case 1:
				sprite.frame = 3;
				break;
			case 2:
				sprite.frame = 5;
				break;
			case 3:
				sprite.frame = 7;
				break;
			case 4:
				sprite.frame = 9;
				break;
			case 5:
				sprite.frame = 11;
				break;
			case 6:
				sprite.frame = 13;
				break;
			case 7:
				sprite.frame = 15;
				break;
			case 8:
				sprite.frame = 17;
				break;
			case 9:
				sprite.frame = 19;
				break;
			case 10:
				sprite.frame = 21;
				break;
			case 11:
				sprite.frame = 22;
				break;
			case 12:
				sprite.frame = 23;
				break;
			case 13:
				sprite.frame = 24;
				break;
			case 14:
				sprite.frame = 26;
				break;
			case 15:
				sprite.frame = 28;
				break;
			case 16:
				sprite.frame = 30;
				break;
			case 17:
				sprite.frame = 32;
				break;					
			}			
		}
		
		// setFrame runs only when the frame changes, so repeated calls with the same type do not
		// call it again.
		if (sprite.getFrame() != sprite.frame) 
		{
			sprite.setFrame(sprite.frame, synchAnim);
		}			
	}
	
	/**
	 * Maps types 0 to 3 straight to frames 0 to 3. Any other type keeps the current frame.
	 */
	public void setSubFrame(int type, boolean synchAnim) 
	{
		switch (type) 
		{
		case 0:
			sprite.frame = 0;
			break;
		case 1:
			sprite.frame = 1;
			break;
		case 2:
			sprite.frame = 2;
			break;
		case 3:
			sprite.frame = 3;
			break;			
		}
		
		if (sprite.getFrame() != sprite.frame) 
		{
			sprite.setFrame(sprite.frame, synchAnim);
		}	
	}
	
	/**
	 * Type 0 gives shadow frame 0 for both facings. Type 1 gives 1 or 2, and type 2 gives 3 or 4,
	 * with facing 0 taking the lower one.
	 */
	public void setShadowFrame(int type, boolean synchAnim) 
	{
		if (facing == 0)
		{
			switch (type) 
			{
			case 0:
				shadow.frame = 0;
				break;
			case 1:
				shadow.frame = 1;
				break;
			case 2:
				shadow.frame = 3;
				break;		
			}			
		}
		else
		{
			switch (type) 
			{
			case 0:
				shadow.frame = 0;
				break;
			case 1:
				shadow.frame = 2;
				break;
			case 2:
				shadow.frame = 4;
				break;		
			}						
		}
		
		if (shadow.getFrame() != shadow.frame) 
		{
			shadow.setFrame(shadow.frame, synchAnim);
		}	
	}	
	
	/**
	 * Types 0 to 5 map straight to tag frames. The tag is made visible even when the type is
	 * outside that range.
	 */
	public void setNameFrame(int type, boolean synchAnim) 
	{
		switch (type) 
		{
		case 0:
			nameTag.frame = 0;
			break;
		case 1:
			nameTag.frame = 1;
			break;
		case 2:
			nameTag.frame = 2;
			break;
		case 3:
			nameTag.frame = 3;
			break;			
		case 4:
			nameTag.frame = 4;
			break;
		case 5:
			nameTag.frame = 5;
			break;			
		}
		nameTag.setVisible(true);
		
		if (nameTag.getFrame() != nameTag.frame) 
		{
			nameTag.setFrame(nameTag.frame, synchAnim);
		}	
	}		
	
	/**
	 * Any key hides the tag at once. With no key (0) it hides only after its animation
	 * finishes.
	 */
	public void updateTag(int keyCode)
	{
		if (keyCode == 0)
		{
			if (nameTag.finished)
			{
				nameTag.setVisible(false);
			}
		}
		else
		{
			nameTag.setVisible(false);
		}		
	}
	
	/**
	 * Hazard drop aimed at the player. While inactive and chance holds, the sprite stays hidden
	 * and waitTimer drains. When it runs out, the hazard appears at y -20 within 10 pixels of
	 * player.posX, lands at the player's posY and falls at a speed drawn from rangeMin to
	 * rangeMax. waitTimer is not refilled here, so only the reset branches delay the next drop.
	 */
	public void attackMove(Enemy player, int idleFrame, boolean chance)
	{
		if (!active && chance)
		{
			if (waitTimer > 0)
			{					
				sprite.setVisible(false);
				waitTimer -= canvas.randomRange(0, 2, false);
			}
			else
			{
				// For example, player.posX 100 draws from randomRange(90, 110).
				posX = canvas.randomRange(player.posX - 10, player.posX + 10, false);
				posY = -20;
				targetX = player.posX;
				groundY = player.posY;						
				sprite.setPosition(posX,  posY);					
				setStateFrame(idleFrame, true);				
				sprite.setVisible(true);
				fallSpeed = canvas.randomRange(rangeMin, rangeMax, false);
				hit = false;
				landed = false;
				active = true;
			}		
		}		
	}	
	
	public void spawnAt(Enemy player, int idleFrame, boolean chance, int choicePosX, int topY, int modRightX, int bottomY, int modLeftX, int altBackX, int altForwardX)
	{	
		if (!active && chance)
		{
			if (waitTimer > 0)
			{					
				sprite.setVisible(false);
				waitTimer -= canvas.randomRange(0, 2, false);					
			}
			else
			{					
				if (choicePosX != 0)
				{						
					// A nonzero choicePosX uses the modLeftX/modRightX window and zero uses
					// altBackX/altForwardX, both around player.posX.
					posX = canvas.randomRange(player.posX - modLeftX, player.posX + modRightX, false);						
				}
				else
				{
					posX = canvas.randomRange(player.posX - altBackX, player.posX + altForwardX, false);
				}
				
				posY = -20;					
				sprite.setPosition(posX, posY);					
				// The landing line is random inside the play band. For topY 0 and bottomY 200 it
				// is randomRange(32, 184) minus 3.
				groundY = canvas.randomRange(topY + 32, bottomY - 16, false) - 3;					
				fallSpeed = canvas.randomRange(rangeMin, rangeMax, false);
				// As in attackMove: a bomb put away while hit or landed would otherwise hang at -20.
				hit = false;
				landed = false;
				setStateFrame(idleFrame, true);
				sprite.setVisible(true);					
				active = true;
			}		
		}			
	}
	
	/**
	 * Works only while the hazard is active and above groundY. Contact sets hit and frame 18.
	 * While hit, any battleState of 1, 2, 12 or 13 becomes 3 on each tick. Once the hit animation
	 * finishes, the hazard hides, moves to y -20, turns inactive and gets a new waitTimer so
	 * attackMove can drop it again.
	 */
	public void chase(Enemy player)
	{
		if (sprite.y < groundY && active)
		{			
			if (sprite.collidesWith(player.sprite, 0, 0, groundY, player.sprite.y))
			{
				hit = true;
				setStateFrame(18, false);
			}
			
			if (hit)
			{
				if (sprite.finished)
				{
					groundY = 0;
					sprite.setVisible(false);						
					cooldown = 0;						
					waitTimer = 10 + canvas.randomRange(3, 8, false);
					sprite.y = -20;
					hit = false;
					active = false;										
				}
				if (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13)
				{
					canvas.battleState = 3;
				}	
			}			
		}					
	}
	
	/**
	 * The same flow as chase, but against a bare Sprite and with landed in place of hit. The
	 * player sprite shows frame 1 on contact and returns to frame 0 at the reset. The reset runs
	 * only on a tick without contact.
	 */
	public void chaseSprite(Sprite player)
	{
		if (sprite.y < groundY && active)
		{
			if (sprite.collidesWith(player, 0, 0, groundY, player.y))
			{
				landed = true;
				player.setFrame(1, false);
				setStateFrame(18, false);
			}
			else if (landed && sprite.finished)
			{
				groundY = 0;
				sprite.setVisible(false);											
				waitTimer = 10 + canvas.randomRange(3, 8, false);
				sprite.y = -20;
				player.setFrame(0, true);
				active = false;							
			}
		}		
	}
	
	/**
	 * Runs once the hazard reaches groundY, playing frame 20. Contact in either collision mode
	 * sets player.finished and, outside battleState 7, turns the player by which side the hazard
	 * is on. Without contact, a finished player moves battleState from 1, 2, 12 or 13 to 4, and
	 * the ended animation resets the hazard as chase does.
	 */
	public void attackPlayer(Enemy player)
	{
		if (sprite.y >= groundY && active)
		{
			setStateFrame(20, false);
			if (sprite.collidesWith(player.sprite, 0, 0, groundY, player.sprite.y) || sprite.collidesWith(player.sprite, 0, 1, groundY, player.sprite.y))
			{
				if (canvas.battleState != 7)
				{
					if (posX > player.posX)
					{
						player.facing = 0;
					}
					else
					{
						player.facing = 1;
					}
				}
				player.finished = true;
			}
			else
			{
				if (player.finished && (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13))
				{
					canvas.battleState = 4;
				}
				
				if (sprite.finished)
				{
					groundY = 0;
					wobbleTimer = baseSpeed;						
					sprite.setVisible(false);					
					active = false;
					waitTimer = 10 + canvas.randomRange(3, 8, false);
					sprite.y = -20;
				}
			}
		}		
	}
	
	/**
	 * Changes posY only, and only before landing or being hit. The caller must move the sprite to
	 * match, since the other hazard checks read sprite.y.
	 */
	public void fallIfIdle()
	{
		if (!landed && !hit && sprite.y < groundY)
		{
			posY += fallSpeed;
		}
	}
	
	/**
	 * Sets the fall-speed range used when spawning. For example, difficulty 2 on level 1 falls 9 to
	 * 14 pixels per step. Levels 1 and 4 fall faster than 2, 3 and 5. Any other level or difficulty
	 * leaves the range unchanged.
	 */
	public void setFallSpeedRange(int difficulty, int currentLevel)
	{
		switch (difficulty)
		{
		case 0:
			switch (currentLevel)
			{
			case 1:
			case 4:
				rangeMin = 5;
				rangeMax = 9;
				break;
	
			case 2:
			case 3:
			case 5:
				rangeMin = 2;
				rangeMax = 4;
				break;				
			}
			break;	
			
		case 1:
			switch (currentLevel)
			{
			case 1:
			case 4:
				rangeMin = 7;
				rangeMax = 11;				
				break;
	
			case 2:
			case 3:
			case 5:
				rangeMin = 3;
				rangeMax = 5;				
				break;				
			}				
			break;	
			
		case 2:
			switch (currentLevel)
			{
			case 1:
			case 4:
				rangeMin = 9;
				rangeMax = 14;				
				break;
	
			case 2:
			case 3:
			case 5:
				rangeMin = 5;
				rangeMax = 9;				
				break;				
			}				
			break;				
		}
	}
	
	/**
	 * Starts a projectile at startX and a random y between minY and maxY. It faces 5, so pursue
	 * moves it toward larger x, with full cooldown. It returns true only when it spawned.
	 */
	public boolean spawnProjectile(int startX, int minY, int maxY, int idleFrame, boolean chance)
	{
		if (!active && chance)
		{		
			posX = startX;
			posY = canvas.randomRange(minY, maxY, false);	
			sprite.setPosition(posX, posY);
			sprite.setVisible(true);
			waitTimer = baseSpeed;
			cooldown = maxCooldown;
			facing = 5;
			setStateFrame(idleFrame, true);
			active = true;						
			return true;
		}
		return false;
	}
	
	/**
	 * One flight step per call. Contact in either collision mode plays frame 18 and sets hit. With
	 * commandId 0 and battleState other than 7, it also turns the player. While flying, posX and
	 * posY change by speedX and speedY in the direction facing gives, and cooldown ticks down.
	 * After a hit the projectile waits for its animation to finish, and on every such tick moves
	 * battleState from 1, 2, 12 or 13 to 3.
	 */
	public void pursue(Enemy player, int commandId)
	{
		if (sprite.collidesWith(player.sprite, 0, 0, posY, player.posY) || sprite.collidesWith(player.sprite, 0, 1, posY, player.posY))
		{
			setStateFrame(18, false);
			if (commandId == 0 && canvas.battleState != 7)
			{
				if (posX > player.posX)
				{
					player.facing = 0;
				}
				else
				{
					player.facing = 1;
				}
			}
			hit = true;
		}
		else if (!hit)
		{
			if (cooldown > 0)
			{
				cooldown--;
				// turnCountdown drops by a random amount, only while this actor is left of the player.
				// When it runs out, the actor stops and turns toward the player.
				if (turnCountdown > 0)
				{
					if (posX < player.posX)
					{
						turnCountdown -= canvas.randomRange(0, 3, false);
					}
					
					switch (facing)
					{
					case 1:
						// Facings 1 to 4 are the diagonals (+x+y, +x-y, -x-y, -x+y), 5 and 6 are
						// +x and -x, and 7 and 8 are +y and -y. Any other facing does not move.
						sprite.moveBy(posX += speedX, posY += speedY);
						break;
					case 2:
						sprite.moveBy(posX += speedX, posY -= speedY);
						break;
					case 3:
						sprite.moveBy(posX -= speedX, posY -= speedY);
						break;
					case 4:
						sprite.moveBy(posX -= speedX, posY += speedY);
						break;
					case 5:
						sprite.moveBy(posX += speedX, 0);
						break;
					case 6:
						sprite.moveBy(posX -= speedX, 0);
						break;
					case 7:
						sprite.moveBy(0, posY += speedY);
						break;
					case 8:
						sprite.moveBy(0, posY -= speedY);
						break;
					}
				}
				else
				{
					turnCountdown = turnInterval;
					// turn towards the player
					if (posX < player.posX && posY < player.posY)
					{
						facing = 1;
						setStateFrame(6, true);
					}
					else if (posX < player.posX && posY > player.posY)
					{
						facing = 2;
						setStateFrame(4, true);
					}
					else if (posX > player.posX && posY > player.posY)
					{
						facing = 3;
						setStateFrame(5, true);
					}
					else if (posX > player.posX && posY < player.posY)
					{
						facing = 4;
						setStateFrame(7, true);
					}
					else if (posX < player.posX)
					{
						facing = 5;
						setStateFrame(2, true);
					}
					else if (posX > player.posX)
					{
						facing = 6;
						setStateFrame(3, true);
					}
					else if (posY < player.posY)
					{
						facing = 7;
						setStateFrame(9, true);
					}
					else if (posY > player.posY)
					{
						facing = 8;
						setStateFrame(8, true);
					}
				}
			}
			else
			{
				// Out of cooldown: plays frame 18 and turns inactive once the sprite finishes.
				setStateFrame(18, false);
				if (sprite.finished)
				{
					sprite.setVisible(false);
					active = false;
				}
			}
		}
		else
		{
			if (sprite.finished)
			{
				hit = false;
				sprite.setVisible(false);
				active = false;
			}
			
			if (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13)
			{
				canvas.battleState = 3;
			}
		}
	}
	
	/**
	 * Same flight as pursue, using the alt speeds, with idleFrame in the role of pursue's
	 * commandId. A false chance zeroes cooldown, so that tick goes straight to the ending with
	 * frame 18.
	 */
	public void attackMoveAlt(Enemy player, int idleFrame, boolean chance)
	{
		if (sprite.collidesWith(player.sprite, 0, 0, posY, player.posY) || sprite.collidesWith(player.sprite, 0, 1, posY, player.posY))
		{
			setStateFrame(18, false);
			if (idleFrame == 0 && canvas.battleState != 7)
			{
				if (posX > player.posX)
				{
					player.facing = 0;
				}
				else
				{
					player.facing = 1;
				}
			}						
			hit = true;					
		}	
		else if (!hit)
		{
			if (!chance)
			{
				cooldown = 0;
			}
			
			if (cooldown > 0)
			{
				cooldown--;
				if (turnCountdown > 0)
				{				
					// The mirror of pursue: turnCountdown drains only while this actor is right of
					// the player. When it is reset the facing is kept, and only the animation for
					// that facing is chosen.
					if (posX > player.posX)
					{
						turnCountdown -= canvas.randomRange(0, 3, false);
					}
					
					switch (facing)
					{
					case 1:
						sprite.moveBy(posX += altSpeedX, posY += altSpeedY);
						break;
					case 2:
						sprite.moveBy(posX += altSpeedX, posY -= altSpeedY);
						break;
					case 3:
						sprite.moveBy(posX -= altSpeedX, posY -= altSpeedY);
						break;
					case 4:
						sprite.moveBy(posX -= altSpeedX, posY += altSpeedY);
						break;	
					case 5:
						sprite.moveBy(posX += altSpeedX, 0);
						break;
					case 6:
						sprite.moveBy(posX -= altSpeedX, 0);
						break;
					case 7:
						sprite.moveBy(0, posY += altSpeedY);
						break;			
					case 8:
						sprite.moveBy(0, posY -= altSpeedY);
						break;				
					}
				}
				else
				{
					turnCountdown = turnInterval;						
					// For facings 1 to 8, the setStateFrame call below replaces this random value
					// with that facing's frame.
					sprite.frame = canvas.randomRange(1, 8, false);
					
					switch (facing)
					{
					case 1:
						setStateFrame(14, true);
						break;
					case 2:
						setStateFrame(12, true);
						break;
					case 3:
						setStateFrame(13, true);
						break;
					case 4:
						setStateFrame(15, true);
						break;	
					case 5:
						setStateFrame(10, true);
						break;
					case 6:
						setStateFrame(11, true);
						break;
					case 7:
						setStateFrame(17, true);
						break;			
					case 8:
						setStateFrame(16, true);
						break;					
					}						
				}			
			}
			else
			{
				setStateFrame(18, false);
				if (sprite.finished)
				{
					sprite.setVisible(false);
					active = false;
				}				
			}		
		}
		else 
		{
			if (sprite.finished)
			{
				hit = false;
				sprite.setVisible(false);
				active = false;
			}					
			
			if (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13)
			{
				canvas.battleState = 3;
			}
		}				
	}
		
	/**
	 * Makes the next pursue or attackMoveAlt call that is not a hit take the ending branch.
	 */
	public void resetCooldown()
	{
		cooldown = 0;
	}
	
	/**
	 * Mirror of spawnProjectile. It starts at farRight facing 6, so pursue moves it toward smaller
	 * x.
	 */
	public boolean spawnProjectileLeft(int farRight, int minY, int maxY, int idleFrame, boolean chance)
	{
		if (!active && chance)
		{		
			posX = farRight;
			posY = canvas.randomRange(minY, maxY, false);	
			sprite.setPosition(posX, posY);
			sprite.setVisible(true);
			waitTimer = baseSpeed;
			cooldown = maxCooldown;
			facing = 6;
			setStateFrame(idleFrame, true);
			active = true;						
			return true;
		}
		return false;
	}
	
	public void setDashSpeed(int keyCode, boolean onScreen)
	{
		// onScreen gives slow speeds of 1 or 2, with the faster axis chosen by direction key.
		// Otherwise every speed is 8.
		if (onScreen)
		{
			// Key -1004 speeds up pursue, which adds 2 to posX per step, while attackMoveAlt adds
			// 1. Key -1003 does the reverse.
			switch (keyCode)
			{
			case -1003:
				speedX = 1;
				speedY = 1;
				altSpeedX = 2;
				altSpeedY = 1;	
				break;
			case -1004:
				speedX = 2;
				speedY = 1;
				altSpeedX = 1;
				altSpeedY = 1;	
				break;
			default:
				speedX = 1;
				speedY = 1;
				altSpeedX = 1;
				altSpeedY = 1;	
				break;				
			}
		}
		else
		{
			speedX = 8;
			speedY = 8;
			altSpeedX = 8;
			altSpeedY = 8;			
		}
	}

	/**
	 * Unlike the spawn methods this does not check or set active, and chance is passed only as the
	 * animation sync flag. groundY becomes startY.
	 */
	public void launchFrom(int planeX, int planeY, int startY, int idleFrame, boolean chance)
	{
		// Placed 12 pixels left of and 5 pixels below the plane.
		posX = planeX -  12;
		posY = planeY + 5;
		sprite.setPosition(posX, posY);			
		sprite.setVisible(true);
		setStateFrame(idleFrame, chance);		
		groundY = startY;
		hit = false;
	}
	
	/**
	 * Needs the hazard above groundY and touching the player. It acts only while battleState is 1,
	 * 2, 12 or 13: then it sets hit and frame 18 and moves battleState to 3, so later contacts
	 * change nothing until battleState returns to one of those values.
	 */
	public void checkStomp(Enemy player)
	{
		if (posY < groundY)
		{
			if (sprite.collidesWith(player.sprite, 0, 0, groundY, player.posY))
			{
				if (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13)
				{
					hit = true;
					setStateFrame(18, false);
					canvas.battleState = 3;
				}
			}						
		}	
	}
	
	/**
	 * Contact shows frame 1 on the player sprite. After the hit animation finishes, this hides and
	 * puts the player back to frame 0. hit is not cleared here.
	 */
	public void checkStompSprite(Sprite player)
	{
		if (posY < groundY)
		{
			if (sprite.collidesWith(player, 0, 0, groundY, player.y))
			{
				hit = true;
				setStateFrame(18, false);
				player.setFrame(1, false);
			}
			
			if (hit && sprite.finished)
			{
				sprite.setVisible(false);
				player.setFrame(0, true);
			}		
		}
	}
	
	/**
	 * Same steps as checkStomp.
	 */
	public void checkBump(Enemy player)
	{
		if (posY < groundY)
		{
			if (sprite.collidesWith(player.sprite, 0, 0, groundY, player.posY))
			{
				if (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13)
				{
					hit = true;
					setStateFrame(18, false);
					canvas.battleState = 3;					
				}
			}						
		}			
	}
	
	/**
	 * Same steps as checkStompSprite.
	 */
	public void checkBumpSprite(Sprite player)
	{
		if (posY < groundY)
		{
			if (sprite.collidesWith(player, 0, 0, groundY, player.y))
			{
				hit = true;
				setStateFrame(18, false);
				player.setFrame(1, false);
			}
			if (hit && sprite.finished)
			{
				sprite.setVisible(false);
				player.setFrame(0, true);
			}		
		}		
	}
	
	/**
	 * Once at or below groundY it plays frame 33 and, for commandId 0 outside battleState 7, turns
	 * the player. Contact in mode 1 moves battleState from 1, 2, 12 or 13 to 4. It returns true on
	 * the tick the animation finishes and the sprite hides.
	 */
	public boolean tryHeadbutt(Enemy player, int commandId)
	{
		if (posY >= groundY)
		{
			setStateFrame(33, false);
			if (commandId == 0)
			{
				if (canvas.battleState != 7) 
				{
					if (posX > player.posX)
					{
						player.facing = 0;
					}
					else
					{
						player.facing = 1;
					}
				}				
			}
			
			if (sprite.collidesWith(player.sprite, 0, 1, groundY, player.posY))
			{
				if (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13)
				{
					canvas.battleState = 4;
				}
			}
			
			if (sprite.finished)
			{
				sprite.setVisible(false);
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Decrements stunTimer until it reaches 0 and clears paralyzed on the next call. A 50-tick
	 * stun from tryGrab lifts on the 51st call.
	 */
	public void tickStun()
	{
		if (stunTimer != 0)
		{
			stunTimer--;
		} 
		else 
		{
			paralyzed = false;
		}
	}
	
	/**
	 * Above groundY, contact hides the hazard, stuns the player for 50 ticks, sets battleState to
	 * 8 and returns true. Without contact and before a hit, frame 29 starts again each time it
	 * finishes.
	 */
	public boolean tryGrab(Enemy player)
	{
		if (posY < groundY)
		{
			if (sprite.collidesWith(player.sprite, 0, 0, groundY, player.posY))
			{							
				sprite.setVisible(false);
				player.stunTimer = 50;
				canvas.battleState = 8;
				hit = true;
				player.paralyzed = true;
				return true;
			}
			else if (!hit && sprite.finished)
			{
				setStateFrame(29, true);
			}		
		}		
		return false;
	}	
	
	/**
	 * Above groundY, contact sets hit and frame 30. The caller must check sprite.finished to end
	 * it.
	 */
	public void hitSprite(Sprite player)
	{
		if (posY < groundY)
		{
			if (sprite.collidesWith(player, 0, 0, groundY, player.y))
			{
				hit = true;
				setStateFrame(30, false);
			}			
		}
	}
	
	/**
	 * Uses the three-argument collision test. jumped makes frame 23 start only once, and endAttack
	 * clears jumped when there was no hit.
	 */
	public void markSpriteHit(Sprite player)
	{
		if (posY < groundY)
		{
			if (sprite.collidesWith(player, 0, 0) && !jumped)
			{
				setStateFrame(23, true);
				jumped = true;
			}			
		}				
	}
	
	/**
	 * Same flow as tryHeadbutt, with frame 21.
	 */
	public boolean tryPound(Enemy player, int commandId)
	{
		if (posY >= groundY)
		{
			setStateFrame(21, false);
			if (commandId == 0)
			{
				if (canvas.battleState != 7)
				{
					if (posX > player.posX)
					{
						player.facing = 0;
					}
					else
					{
						player.facing = 1;
					}
				}				
			}
			
			if (sprite.collidesWith(player.sprite, 0, 1, groundY, player.posY))
			{
				if (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13)
				{
					canvas.battleState = 4;
				}
			}

			if (sprite.finished)
			{
				sprite.setVisible(false);
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Plays frame 30 once at or below groundY and returns true when it finishes. No contact is
	 * tested.
	 */
	public boolean tryCrouchAttack(Enemy player, int commandId)
	{
		if (posY >= groundY)
		{
			setStateFrame(30, false);						
			if (sprite.finished)
			{
				sprite.setVisible(false);
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * On contact at ground level, attackStep 0 always sets hit with frame 24. Steps 1 to 5 show
	 * frame 19 and set hit only while battleState is 1, 2, 12 or 13, moving it to 3. Any other
	 * step changes nothing on contact. Without contact and before a hit, frame 23 loops. The
	 * sprite hides when its animation finishes.
	 */
	public void strikeHeroSpread(Enemy player, int commandId)
	{
		if (posY >= groundY)
		{
			if (sprite.collidesWith(player.sprite, 0, 1, groundY, player.posY))
			{
				switch (attackStep)
				{
				case 0:
					hit = true;
					setStateFrame(24, false);											
					break;
				case 1:	
				case 2:	
				case 3:	
				case 4:	
				case 5:	
					setStateFrame(19, false);
					if (canvas.battleState == 1 || canvas.battleState == 2 || canvas.battleState == 12 || canvas.battleState == 13)
					{
						hit = true;
						canvas.battleState = 3;
					}
					break;
				}
			}
			else if (!hit)
			{
				setStateFrame(23, true);
			}

			if (sprite.finished)
			{
				sprite.setVisible(false);
			}		
		}			
	}

	/**
	 * Always clears recovering and shows frame 19. Without a hit it also clears jumped, and
	 * returns true only when the animation has finished and currentAttack equals maxAttacks. For
	 * attack 2 of 3 it hides and returns false.
	 */
	public boolean endAttack(int currentAttack, int maxAttacks)
	{
		recovering = false;
		setStateFrame(19, false);
		if (!hit)
		{
			jumped = false;
			if (sprite.finished)
			{
				sprite.setVisible(false);
				if (currentAttack == maxAttacks)
				{
					return true;
				}
			}
		}
		return false;
	}	
	
	/**
	 * Before a hit, posY grows by fallAmount while above groundY and not jumped. After a hit it
	 * returns true once the animation finishes, hiding the sprite, but only while jumped is false.
	 */
	public boolean drop(int fallAmount)
	{
		if (!hit)
		{
			if (!jumped && posY < groundY)
			{
				posY += fallAmount;
			}
		}
		else if (!jumped && sprite.finished)
		{
			sprite.setVisible(false);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Maps styles 0 to 33 straight to frames. Any other style keeps the frame. setFrame runs only
	 * on a change, so calling this each tick does not call it again.
	 */
	public void setStateFrame(int style, boolean synchAnim) 
	{
		switch (style) 
		{
		case 0:         
			sprite.frame = 0;
			break;
		case 1:         
			sprite.frame = 1;
			break;
		case 2:         
			sprite.frame = 2;
			break;
		case 3:         
			sprite.frame = 3;
			break;
		case 4:         
			sprite.frame = 4;
			break;
		case 5:         
			sprite.frame = 5;
			break;
		case 6:         
			sprite.frame = 6;
			break;
		case 7:         
			sprite.frame = 7;
			break;
		case 8:         
			sprite.frame = 8;
			break;
		case 9:         
			sprite.frame = 9;
			break;
		case 10:        
			sprite.frame = 10;
			break;              
		case 11:    
			sprite.frame = 11;
			break;              
		case 12:    
			sprite.frame = 12;
			break;              
		case 13:    
			sprite.frame = 13;
			break;  
		case 14:    
			sprite.frame = 14;
			break;                      
		case 15:            
			sprite.frame = 15;
			break;     
		case 16:            
			sprite.frame = 16;
			break;              
		case 17:    
			sprite.frame = 17;
			break;
		case 18:         
			sprite.frame = 18;
			break;
		case 19:         
			sprite.frame = 19;
			break;
		case 20:         
			sprite.frame = 20;
			break;
		case 21:         
			sprite.frame = 21;
			break;
		case 22:         
			sprite.frame = 22;
			break;
		case 23:         
			sprite.frame = 23;
			break;
		case 24:         
			sprite.frame = 24;
			break;
		case 25:         
			sprite.frame = 25;
			break;
		case 26:         
			sprite.frame = 26;
			break;
		case 27:         
			sprite.frame = 27;
			break;
		case 28:         
			sprite.frame = 28;
			break;
		case 29:         
			sprite.frame = 29;
			break;
		case 30:         
			sprite.frame = 30;
			break;
		case 31:         
			sprite.frame = 31;
			break;
		case 32:         
			sprite.frame = 32;
			break;		
		case 33:         
			sprite.frame = 33;
			break;				
		}

		if (sprite.getFrame() != sprite.frame) 
		{
			sprite.setFrame(sprite.frame, synchAnim);
		}
	}
	
	public void paintShadow(Graphics g, int xOffset, int yOffset, int width, int height)
	{
		// Draws a ground marker only when a landing line exists and the hazard is visible. The
		// colour steps every 10 pixels of gap above 30. With groundY 150 and posY 95 the gap is
		// 55, which takes the band above 50.
		if (groundY != 0 && sprite.isVisible())
		{
			if (groundY - posY > 90)
			{
				g.setColor(0x000000);
			}
			else if (groundY - posY > 80)
			{
				g.setColor(0x3F3F38);
			}
			else if (groundY - posY > 70)
			{
				g.setColor(0x424121);
			}
			else if (groundY - posY > 60)
			{
				g.setColor(0x888526);
			}
			else if (groundY - posY > 50)
			{
				g.setColor(0xF6EE17);
			}
			else if (groundY - posY > 40)
			{
				g.setColor(0xD8D10E);
			}
			else if (groundY - posY > 30)
			{
				g.setColor(0x750000);
			}
			else
			{
				g.setColor(0xff0000);
			}
			
			// Once the hazard reaches groundY the colour is still set but nothing is filled.
			if (posY < groundY)
			{
				g.fillArc(posX + xOffset, groundY + yOffset, width, height, 0, 360);						
			}		
		}		
	}
	
	/**
	 * Fills a black circle at posX, posY plus the offsets while the main sprite is visible.
	 */
	public void paintDot(Graphics g, int xOffset, int yOffset, int width, int height)
	{
		if (sprite.isVisible())
		{
			if (sprite.isVisible())
			{
				g.setColor(0x000000);
				g.fillArc(posX + xOffset, posY + yOffset, width, height, 0, 360);						
			}
		}							
	}	
}
