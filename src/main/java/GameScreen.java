/*
 * Drives the start-up and front-end screens as a static state machine. paint() steps through the
 * splash images (states -2 to 1), the intro pages (5 to 7) and the menu backdrops, and each splash
 * state moves on once Game.animStep passes its limit. handleEvent() receives menu results by type
 * and chains the menus: title, difficulty, player count, level, then the player-select panel. That
 * panel sets state 4, so update() picks the tileset and starts the engine. The screen size is read
 * only at the first paint of state -2 and kept in width and height for all later drawing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen {

  public static Game canvas;

  /**
   * Starts at -2 so the first paint shows the first splash; a failed image load in state -2 or -1
   * skips ahead one state.
   */
  public static byte state = -2;     // our game state
  public static byte difficulty;           // the difficulty chosen, 0 to 2
  /**
   * Seven flags, one per settings entry 256 to 262 and one per field parsed by loadOptions;
   * entries 1 and 2 are copied to Config.vibration and Config.adaptive.
   */
  public static final boolean[] options = { true, false, false, true, false, true, true };
  public static byte playerCount;
  /**
   * Background drawn behind the title in state 1; it is released together with the title when that
   * state ends.
   */
  private static Image fsImage;
  private static int width, height;  // screen dimensions
  /**
   * Holds whichever splash, title or banner image is current; paintBanner clears it after one
   * draw.
   */
  private static Image currentImage; // the image to display
  /**
   * Set whenever the state changes, so the new state's paint does its one-time clear and load
   * before drawing.
   */
  public static boolean firstPaint = true;

  /**
   * Enters state 2, whose paint clears the screen black while the message is shown.
   */
  private static void showIntro() {
    state = 2;
    Game.showMessage( (byte) 2, null, (short) 1, null, new short[] { 95 }, (short) 144 );
  }

  /**
   * Draws one 58-pixel-square frame of a horizontal strip, chosen by GameMap.level: the image is
   * shifted left by (level - 1) * 58 under a centred clip. With width 176 and level 3, x is 59 and
   * the image starts at -57, so strip columns 116 to 173 show. Nothing is drawn on screens under
   * 129 pixels high.
   */
  public static final void paintBanner( Graphics g )  {
    if ( currentImage != null && height >= 129 ) {
      int x = ( width - 58 ) >> 1;
      g.setClip( x, 0, 58, 58 );
      g.drawImage( currentImage, x - ( ( GameMap.level - 1 ) * 58 ), 0, 0 );
      currentImage = null;
    }
  }

  /**
   * Returns the first byte of the resource for the current game mode, or 1 if opening or reading
   * fails; a failed open leaves dis null, and the error from closing it is swallowed.
   */
  public static final byte readStartLevel() {
    byte level = 1;
    DataInputStream dis = null;
    try {
      dis = ItemUtil.openResource( "/dat/m", GameMap.gameMode );
      level = dis.readByte();
    }
    catch ( Exception e ) {
    }
    finally {
        try {
            dis.close();
        }
        catch ( Exception ex ) {
        }
    }
    return level;
  }

  /**
   * The result string is parsed as a starting slot number; a non-numeric string throws before the
   * store is opened and is not caught here.
   */
  public static final byte findSaveSlot( Object index ) {
    // Records slot + 2 up to 5 are checked; the first one present sets the result to its loop
    // index plus one. With index "1", a record at 4 but not at 3 gives i = 2 and a result of 3. If
    // none exists, or the store can't be opened, the parsed number is returned.
    byte slot = (byte) Integer.valueOf( (String) index ).intValue();
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "option", false );
      for ( byte i = slot; i <= 3; i++ )  {
        byte[] record = null;
        try {
          record = rs.getRecord( i + 2 );
        }
        catch ( Exception e ) {
        }
        if ( record != null ) {
          slot = (byte) ( i + 1 );
          break;
        }
      }
    }
    catch (Exception e) {
    }
    finally  {
      try {
        // When opening failed, rs is still null; the exception from this call is caught below.
        rs.closeRecordStore();
      }
      catch (Exception e) {
      }
    }
    return slot;
  }

  /**
   * Called for event type 9; it acts only in states 4 to 7.
   */
  public static final void update() {
    if ( state == 4 ) {
        currentImage = null;
        System.gc();

        // The current image is released first; mode 0 uses tileset 2 and every other mode tileset
        // 1.
        if ( GameMap.gameMode == 0 ) {
          Game.tileset = 2;
        }
        else {
          Game.tileset = 1;
        }
        Engine.start( (byte) 3 );
        return;
    }
    else if ( state == 5 ) {
      // States 5 and 6 step to the next intro page on each update; firstPaint makes the new page
      // redraw its frame.
      state++;
      firstPaint = true;
      return;
    }
    else if ( state == 6 ) {
      state++;
      firstPaint = true;
      return;
    }
    else if ( state == 7 ) {
      // showOptionsMenu moves the state to 3, so this branch runs only once.
      try { Thread.sleep( 50 ); } catch ( InterruptedException e ) { }
      showOptionsMenu();
    }
  }
  
  /**
   * Game.painting is true for the whole body and is reset on each early exit; nothing is drawn
   * until canvas is set.
   */
  public static final void paint( Graphics g ) {
    if ( canvas == null )
        return;
    Game.painting = true;
    switch ( state ) {
      case -2:
        if ( firstPaint ) {
          g.setColor( 0xffffff );// white
          // The fill uses a fixed 500 by 500 because width and height are still zero on the first
          // run.
          g.fillRect( 0, 0, 500, 500 );
          // our canvas dimensions, also used as map boundaries
          Stats.screenWidth = GameMap.screenWidth = width = canvas.getWidth();
          Stats.screenHeight = GameMap.screenHeight = height = canvas.getHeight();
          try {
            currentImage = Image.createImage( "/img/prov.png" );
          }
          catch( IOException e ) {
            // Without this splash the state moves on at once; the screen size has already been
            // stored.
            state++;
            Game.painting = false;
            return;
          }
          Game.animStep = 1;
        }

        if ( currentImage != null )
          g.drawImage( currentImage, ( width - currentImage.getWidth() ) >> 1, ( height - currentImage.getHeight() ) >> 1, 0 );

        if ( firstPaint ) {
          firstPaint = false;
        }

        // Once animStep passes 2, the next state begins and its one-time setup runs.
        if ( Game.animStep > 2 ) {
          state++;
          firstPaint = true;
          Game.animStep = 1;
        }
        break;

      case -1:
        if ( firstPaint ) {
          g.setColor( 0xffffff );// white
          g.fillRect( 0, 0, 500, 500 );
          try {
            currentImage = Image.createImage( "/img/prov2.png" );
          }
          catch( IOException e ) {
            state++;
            Game.painting = false;
            return;
          }
          Game.animStep = 1;
        }

        if ( currentImage != null )
          g.drawImage( currentImage, ( width - currentImage.getWidth() ) >> 1, ( height - currentImage.getHeight() ) >> 1, 0 );

        if ( firstPaint ) {
          firstPaint = false;
        }

        if ( Game.animStep > 2 ) {
          state++;
          firstPaint = true;
          Game.animStep = 1;
        }
        break;
        
      // Unlike the two states before it, a missing logo does not skip ahead: the state waits for
      // animStep to pass 2 with nothing drawn.
      case 0:
        if ( firstPaint ) {
          g.setColor( 0xffffff );// white
          g.fillRect( 0, 0, width, height );
          currentImage = null;
          System.gc();
          try {
            currentImage = Image.createImage( "/img/logo.png" );// logo
          }
          catch( IOException e ) {
          }
          Game.animStep = 1;
        }
        if ( currentImage != null )
          g.drawImage( currentImage, ( width - currentImage.getWidth() ) >> 1, ( height - currentImage.getHeight() ) >> 1, 0 );

        if ( firstPaint ) {
          firstPaint = false;
        }
        if ( Game.animStep > 2 ) {
          state++;
          firstPaint = true;
          Game.animStep = 1;
        }
        break;
      case 1:
        if ( firstPaint ) {
          g.setColor( 0 );
          g.fillRect( 0, 0, width, height );
          currentImage = null;
          // Shared images and strings load once here, and canvas.init() follows the first frame.
          ItemUtil.loadImages();
          ItemUtil.loadStrings();
	  try {
            fsImage = Image.createImage( "/img/fs.png" );
	  }
          catch( IOException e ) {
          }
          try {
            currentImage = Image.createImage( "/img/title.png" );
          }
          catch( IOException e ) {
          }
          Game.animStep = 1;
        }
        if ( fsImage != null ) {
          // The background is centred; the title is drawn at its top-left corner on top of it.
          g.drawImage( fsImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER );
          if ( currentImage != null )
            g.drawImage( currentImage, 3, 3, Graphics.TOP | Graphics.LEFT );
        }
        else if ( currentImage != null ) {
          g.drawImage( currentImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER );
	}

        if ( firstPaint ) {
          firstPaint = false;
          canvas.init();
        }

        // Stays on the title until animStep passes 4; a missing title image ends the state on the
        // first paint.
        if ( Game.animStep <= 4 && currentImage != null )
          break;
        currentImage = null;
        fsImage = null;
        System.gc();
        showIntro();
        Game.animStep = 1;
        break;

      case 2:
      case 3:
      case 4:
        // In state 3 the black fill stops once ItemListScreen.imagesLoaded is set; states 2 and 4
        // are cleared on each paint.
        if ( state == 3 && ItemListScreen.imagesLoaded ) {
          break;
        }
        g.setColor( 0 );
        g.setClip( 0, 0, width, height );
        g.fillRect( 0, 0, width, height );
        break;
      case 5:
        // Tick 1 picks five targets at least 20 pixels inside each edge. Up to tick 23 each sprite
        // moves from the bottom centre toward its target, covering tick/24 of the way: with width
        // 176, target x 100 and tick 12, x is 88 - (88 - 100) * 12 / 24 = 94. After that the
        // sprites sit on their targets, changing frame every four ticks.
        if ( Game.tick == 1 ) {
          for ( byte i = 0; i < 5; i++ ) {
            GameMap.introX[ i ] = ItemUtil.randomInt( 20, width - 20 );
            GameMap.introY[ i ] = ItemUtil.randomInt( 20, height - 20 );
          }
        }
        else if ( Game.tick <= 23 ) {
          for ( byte i = 0; i < 5; i++ )
            ItemUtil.drawSpriteAt( g, 6, 0, ( width >> 1 ) - ( ( ( width >> 1 ) - GameMap.introX[ i ] ) * Game.tick / 24 ), height - ( ( height - GameMap.introY[ i ] ) * Game.tick / 24 ) );
        }
        else if ( Game.tick > 23 ) {
          Game.sound.play( 0, 1 );
          for ( byte i = 0; i < 5; i++ )
            ItemUtil.drawSpriteAt( g, 6, ( ( Game.tick - 25 ) >> 2 ), GameMap.introX[ i ], GameMap.introY[ i ] );
        }
        break;
      case 6: {
        // Redrawn when first shown and whenever animStep passes 23, which resets both counters and
        // so loops the page.
        if ( firstPaint || Game.animStep > 23 ) {
          ItemUtil.drawFrame( g, 0, 0, width, height, true, 0x977251 );
          ItemUtil.drawText( g, (short) 98, ( width - ItemUtil.loadString( (short) 98 ).length * ItemUtil.charWidth ) >> 1, 8 );
          Game.tick = 1;
          Game.animStep = 1;
          firstPaint = false;
        }

        // The strip is four GameMap.tileSize cells wide and centred; the moving sprite covers three
        // cells over 48 ticks.
        int stripX = ( width - ( GameMap.tileSize << 2 ) ) >> 1;
        int stripY = ( height - GameMap.tileSize ) >> 1;
        g.setColor( 0x977251 );
        g.setClip( stripX, stripY, GameMap.tileSize << 2, GameMap.tileSize + 4 + ItemUtil.lineHeight );
        g.fillRect( stripX, stripY, GameMap.tileSize << 2, GameMap.tileSize + 4 + ItemUtil.lineHeight );
        ItemUtil.drawSpriteAt( g, 1, 24, stripX + ( GameMap.tileSize * 3 ), stripY );
        ItemUtil.drawSpriteAt( g, 3, Game.animStep / 5, stripX, stripY );
        // With tileSize 16 and tick 24, the sprite sits 16 * 3 * 24 / 48 = 24 pixels into the
        // strip.
        ItemUtil.drawSpriteAt( g, 2, Game.animStep, stripX + ( GameMap.tileSize * 3 * Game.tick / 48 ), stripY );
        // The caption id is 66 + animStep, so each step shows the next string.
        ItemUtil.drawText( g, (short) ( 66 + Game.animStep ), stripX, stripY + GameMap.tileSize + 4 );
        break;
      }
      case 7: {
        // Redrawn when first shown and whenever animStep passes 25, which resets both counters.
        if ( firstPaint || Game.animStep > 25 ) {
          ItemUtil.drawFrame( g, 0, 0, width, height, true, 0x977251 );
          ItemUtil.drawText( g, (short) 143, ( width - ItemUtil.loadString( (short) 143 ).length * ItemUtil.charWidth ) >> 1, 8 );
          Game.tick = 1;
          Game.animStep = 1;
          firstPaint = false;
        }

        int spriteX = ( width - GameMap.tileSize ) >> 1;
        int spriteY = ( height - GameMap.tileSize ) >> 1;

        // Sprite frame and caption both use animStep - 1, so step 1 shows frame 0 with string 100;
        // the caption is centred by its character count times charWidth.
        int captionX = ( width - ItemUtil.loadString( (short) ( 100 + Game.animStep - 1 ) ).length * ItemUtil.charWidth ) >> 1;
        g.setColor( 0x977251 );
        g.setClip( 3, spriteY, width - 6, GameMap.tileSize + 4 + ItemUtil.lineHeight );
        g.fillRect( 3, spriteY, width - 6, GameMap.tileSize + 4 + ItemUtil.lineHeight );
        ItemUtil.drawSpriteAt( g, 1, Game.animStep - 1, spriteX, spriteY );
        ItemUtil.drawText( g, (short) ( 100 + Game.animStep - 1 ), captionX, spriteY + GameMap.tileSize + 4 );
        break;
      }
      default:
        break;
    }
    Game.painting = false;
  }

  public static final boolean handleEvent( BaseScreen msg ) {
    // Each msg.type matches the first argument of the menu that produced it: 7 title, 8
    // difficulty, 6 player count, 5 level, 3 options, 20 settings.
    dispatch:
    switch ( msg.type ) {
      case 2:
        showOptionsMenu();
        System.gc();
        return true;

      case 20:
        loadOptions( msg );
        // Options are parsed and saved before the Config flags are copied from them.
        Config.vibration = options[ 1 ];
        Config.adaptive = options[ 2 ];
        showOptionsMenu();
        System.gc();
        return true;

      case 3:
        switch ( ((Short)msg.result).shortValue() ) {
          case 245:
            showTitleMenu();
            return true;
          case 246:
            Game.showMessage( (byte) 2, null, (short) 186, new Object[]{ MM.version }, new short[] { 95 }, (short) 246 );
            return true;
          case 247:
            showSettingsMenu();
            return true;
          case 248:
            Game.showMessage( (byte) 2, null, (short) 4, null, new short[] { 95 }, (short) 155 );
            return true;
          case 249:
            showIntro();
            return true;
          case 250:
            // If the page doesn't open, the menu stays; if it does, the app closes as for entry
            // 251.
            if ( !WebLauncher.openWebPage() )
              return true;
            break;
          case 251:
            break;
          default:
            // other entries go on to the settings handling after this switch
            break dispatch;
        }
        Game.midlet.destroyApp( false );
        return true;

      case 5:
        state = 4;
        // Level entries start at 275, so choosing 277 sets level 3; state 4 lets update() start
        // the engine.
        GameMap.setLevel( (byte) ( ((Short)msg.result).shortValue() - 275 + 1 ) );
        showPlayerSelect();
        return true;

      case 6: {
        // Player-count entries start at 270 for three players, so 271 gives 4.
        playerCount = (byte) ( ((Short)msg.result).shortValue() - 270 + 3 );
        GameMap.playerCount = playerCount;
        // Seven level entries, 275 to 281.
        short[] list = new short[ 7 ];
        for ( byte i = 0; i < list.length; i++ )
            list[ i ] = (short) ( 275 + i );
        Game.showMenu( (byte) 5, null, list, ItemUtil.loadString( (short) 145 ), (byte) 1 );
        return true;
      }

      case 8:
        // Difficulty entries 297 to 299 map to 0 to 2.
        difficulty = (byte) ( ((Short)msg.result).shortValue() - 297 );
        if ( GameMap.gameMode <= 0 ) {
          // offer as many choices as free memory allows, at most five
          int count = (int) Math.min( 5L, ( Runtime.getRuntime().freeMemory() ) / 20000L );
          short[] list = new short[ count ];
          for ( byte i = 0; i < list.length; i++ )
            list[ i ] = (short) ( 270 + i );
          Game.showMenu( (byte) 6, null, list, ItemUtil.loadString( (short) 146 ), (byte) 1 );
          return true;
        }
        // Other modes skip the player and level menus: the count comes from players.length and the
        // level from readStartLevel().
        GameMap.playerCount = (byte) GameMap.players.length;
        GameMap.setLevel( readStartLevel() );
        state = 4;
        Engine.start( (byte) 2 );
        showPlayerSelect();
        return true;

      case 7:
        if ( msg.result == null ) {
          showOptionsMenu();
          return true;
        }
            // Player 0 becomes active before any title choice is acted on.
            GameMap.currentPlayer = 0;
            GameMap.activePlayer = GameMap.players[ GameMap.currentPlayer ];
        switch ( ((Short)msg.result).shortValue() ) {
          case 252:
            GameMap.gameMode = 1;
            difficulty = 0;
            GameMap.playerCount = (byte) GameMap.players.length;
            GameMap.setLevel( readStartLevel() );
            state = 4;
            Engine.start( (byte) 2 );
            showPlayerSelect();
            return true;
          case 253:
            showDifficultyMenu();
            // The difficulty handler reads gameMode: mode 11 skips the player-count menu, while
            // mode 0 shows it.
            GameMap.gameMode = 11;
            return true;
          case 254:
            showDifficultyMenu();
            GameMap.gameMode = 0;
            return true;
          case 255:
            GameMap.resumeGame();
            return true;
          default:
            return false;
        }

      case 9:
        update();
        return false;

      case 23:
        break;

      default:
        return false;
    }
    // A null result returns to the title; otherwise the chosen slot is loaded and the game
    // restarts.
    if ( msg.result == null ) {
      showTitleMenu();
      return true;
    }
    // The result holds the starting slot as text; findSaveSlot moves it on to the first record
    // found.
    Engine.saveSlot = findSaveSlot( msg.result );
    Engine.start( (byte) 1 );
    canvas.restart( true );
    return false;
  }

  public static final void loadOptions( BaseScreen msg ) {
    // A null result leaves the options unchanged and saves nothing.
    if ( msg.result != null ) {
      String str = (String) msg.result;
      // Field i of the result string sets options[i - 1]; any value other than "true" clears the
      // flag.
      for ( byte i = 1; i <= options.length; i++ ) {
        options[ i - 1 ] = "true".equals( ItemUtil.splitField( str, i ) );
      }
      Engine.saveOptions();
      return;
    }
  }
  
  private static final void showTitleMenu() {
    // Entry 255, which resumes a game, is offered only when Game.hasSavedGame is set.
    short[] list = Game.hasSavedGame ?  new short[] { 252, 254, 253, 255 }
    : new short[] { 252, 254, 253 };
    Game.showMenu( (byte) 7, null, list, ItemUtil.loadString( (short) 149 ), (byte) 2 );
  }

  private static final void showDifficultyMenu() {
    Game.showMenu( (byte) 8, null, new short[] { 297, 298, 299 }, ItemUtil.loadString( (short) 161 ), (byte) 1 );
  }

  public static final void showOptionsMenu() {
    state = 3;
    short[] list;
    // Entry 250 opens a web page, so it appears only when WebLauncher.enabled is set.
    if ( WebLauncher.enabled )
      list = new short[] { 245, 247, 248, 249, 246, 250, 251 };
    else 
      list = new short[] { 245, 247, 248, 249, 246, 251 };
    Game.showMenu( (byte) 3, null, list, ItemUtil.loadString( (short) 147 ), (byte) 1 );
  }

  public static final void showPlayerSelect() {
    currentImage = null;
    try {
      currentImage = Image.createImage( "/img/pl.png" );
    }
    catch ( IOException e ) {
    }
      // The panel starts 58 pixels down, below the banner that paintBanner draws, only when the
      // image loaded and the screen is at least 129 high; otherwise it starts at 1.
      int panelY = currentImage != null && height >= 129 ? 58 : 1;
      Game.showPanel( ( byte ) 9, ( byte ) 0, ( byte ) 0, ( byte ) panelY, ( byte ) -4, ( short ) ( 9 + GameMap.gameMode ), new short[] { 95 }, ( short ) ( 275 + GameMap.level - 1 ) );
  }

  public static final void showSettingsMenu() {
    // The seven entries 256 to 262 map by position onto the options array, and the result comes
    // back as event 20.
    Game.showCheckMenu( ( byte ) 20, true, null, new short[] { 256, 257, 258, 259, 260, 261, 262 }, null, null, options, ( short ) 247, ( byte ) 2 );
  }

}
