import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer
{

    static String trackNames[] =
            {
                    "menu.mid", "g1.mid", "g2.mid", "g3.mid", "g4.mid"
            };
    static Player player;
    static int muted = 0;
    static int currentTrack = 0;

    public MusicPlayer()
    {
        loadTrack( 0 );//初始化时load 音乐
    }

    public static void loadTrack( int i )
    {
        // Tracks are read from the /mid/ folder of the jar; i must be a valid index into
        // trackNames, so values outside 0..4 throw before any player is made. String's loader
        // cannot see the jar on a Java SE host, so the lookup goes through this class.
        InputStream inputstream = MusicPlayer.class.getResourceAsStream( new StringBuffer().append( "/mid/" ).append( trackNames[i] ).toString() );
        try
        {
            // If creation fails, the exception is printed and player is left null, which
            // playTrack and stopPlayer catch.
            player = Manager.createPlayer( inputstream, "audio/midi" );
            player.realize();
            player.prefetch();
            // A loop count of -1 repeats the track until it is stopped.
            player.setLoopCount( -1 );
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
            System.out.println( "music" );
            player = null;
        }
    }

    public static void playTrack( int i )
    {
        // Any nonzero muted value makes this a no-op, so the current track keeps its state.
        if ( muted != 0 )
            return;
        // The old player is stopped and closed before a new one is loaded, so only one MIDI player
        // is held at a time.
        stopPlayer();
        loadTrack( i );
        try
        {
            player.start();
        }
        catch ( MediaException mediaexception )
        {
        }
        catch ( Exception exception1 )
        {
        }
    }

    public static final void stopPlayer()
    {
        // All failures are swallowed, including a null player before the first load, so callers
        // can call this at any time.
        try
        {
            player.stop();
            player.deallocate();
            player.close();
        }
        catch ( Exception exception )
        {
        }
    }

    public final void release()
    {
        player.close();
    }
}
