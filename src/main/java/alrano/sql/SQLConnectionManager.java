/*
 * Pools JDBC connections per data source name, each name mapping to a FIFO queue of connections
 * stamped with the time they were handed back. getConnection takes the oldest queued connection
 * that is neither idle past the timeout nor closed, and otherwise opens a new one from the
 * DataSource. returnConnection trims the queue below the cap, queues the connection and schedules
 * a daemon cleaner thread that later sweeps stale entries from every queue. A cap below 1 turns
 * pooling off, so connections come straight from the DataSource and are closed on return. The
 * single shared instance comes from getInstance, which reads the limits once.
 */
package alrano.sql;

import com.ibm.bpm.logging.LoggerHelper;
import com.lombardisoftware.core.config.TWConfiguration;
import com.lombardisoftware.logger.WLELoggerConstants;
import com.lombardisoftware.utility.WLELoggerUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class SQLConnectionManager
{
  public static final String COPYRIGHT = "\n\n(C) Copyright Example Corp 2015, 2015.\n\n";

    private static final Logger logger = Logger.getLogger( SQLConnectionManager.class.getName(),
                                                           "WLEPIIMessages" );
  static { LoggerHelper.addLoggerToGroup( logger, WLELoggerConstants.WLE_LOGGER ); }

    private static final String CLASS_NAME = SQLConnectionManager.class.getName();

    /**
     * Most connections kept per data source queue; a value below 1 turns pooling off in both
     * getConnection and returnConnection.
     */
    private static int MAX_QUEUE_CONNECTION;        
    /**
     * Idle timeout in seconds; it is multiplied by 1000 to compare with millisecond ages and by
     * 3000 for the cleaner's delay.
     */
    private static int IDLE_CONNECTION_TIMEOUT;

    private static volatile SQLConnectionManager instance = null;
    
    /**
     * Keyed by data source name; each queue is guarded by locking the queue itself, and queue
     * creation by locking the map.
     */
    private ConcurrentHashMap< String, Queue< PoolObject > > pool;
        
    private ConnectionPoolCleaner cleaner;

	private class PoolObject
    {
		public Connection connection;

		/**
		 * Set when the connection is queued, so a connection's age counts from its last return,
		 * not from when it was opened.
		 */
		public Date lastAccesstime;

		PoolObject(Date putDate, Connection conn)
		{
		    lastAccesstime = putDate;
		    connection = conn;
		}
    }

    private class ConnectionPoolCleaner extends Thread
    {
		/**
		 * True from schedule until the sweep ends, so schedule does not call start on a thread
		 * that is already running.
		 */
		volatile Boolean running = false;
		
		/**
		 * Absolute deadline in epoch milliseconds.
		 */
		long scheduledTime;
		
		ConnectionPoolCleaner()
		{
		    // It waits three timeouts of seconds before it sweeps, so it must not keep a program
		    // alive.
		    setDaemon(true);
		}

		public void schedule()
		{
		    // Each call pushes the deadline to three timeouts after now; with the default 180
		    // seconds that is 540 seconds. A thread already waiting reads the new deadline on
		    // its next loop pass.
		    scheduledTime = new Date().getTime() + 3000L * IDLE_CONNECTION_TIMEOUT;
		    
		    if(!this.running)
		    {
				this.running = true;
			
				if(!this.isAlive())
				    this.start();
		    }
		}

		public void run()
		{
		    this.running = true;
		    // A loop rather than one sleep, because schedule may move the deadline later while the
		    // thread sleeps, and an interrupt only leads to a recheck.
		    while(new Date().getTime() < scheduledTime)
		    {
		        try
		        {
				    Thread.sleep(scheduledTime - new Date().getTime());
				} catch (InterruptedException e)
				{
				}
			}
			// Each thread sweeps once and then ends; a terminated thread cannot be restarted,
			// which is why returnConnection builds a new one.
			cleanConnections();

			this.running = false;
		}
    }

    /**
     * The limits are static but are set here, so they take effect when the single instance is
     * built. A missing or unparsable max gives 0, and a missing or unparsable timeout gives 180
     * seconds.
     */
    private SQLConnectionManager()
    {
        String res = TWConfiguration.getInstance().getCommon().getSqlConnector().getMaxCachedItem();
        if (res != null && res.length() > 0)
        {
            try
            {
                MAX_QUEUE_CONNECTION = Integer.valueOf(res);
            }
            catch (Exception e)
            {
                MAX_QUEUE_CONNECTION = 0;
            }
        }
        else
        {
            MAX_QUEUE_CONNECTION = 0;
        }
    
        res = TWConfiguration.getInstance().getCommon().getSqlConnector().getIdleConnectionTimeout();
        if (res != null && res.length() > 0)
        {
            try
            {
                IDLE_CONNECTION_TIMEOUT = Integer.valueOf(res);
            }
            catch (Exception e)
            {
                IDLE_CONNECTION_TIMEOUT = 180;
            }
        }
        else
        {
            IDLE_CONNECTION_TIMEOUT = 180;
        }
    
        this.pool = new ConcurrentHashMap< String, Queue< PoolObject > >();
    
        this.cleaner = new ConnectionPoolCleaner();
    }


    /**
     * Being synchronized, this method builds at most one instance even when threads call it
     * together.
     */
    public synchronized static SQLConnectionManager getInstance()
    {
        if (instance == null)
            instance = new SQLConnectionManager();

        return instance;

    }    
        
    public Connection getConnection(String dataSourceName, DataSource ds) throws SQLException
    {
        if (logger.isLoggable(Level.FINE))
        {
            Object[] params = { dataSourceName, ds };
            logger.entering(CLASS_NAME, "getConnection(String dataSourceName, DataSource ds)", params);
        }

        // Pooling is off: every call opens a fresh connection.
        if(MAX_QUEUE_CONNECTION < 1) return ds.getConnection();
		    	
        PoolObject result = null;
        Queue< PoolObject > connections = this.pool.get(dataSourceName);
	
        // The unlocked get is the fast path; the second get under the map lock stops two threads
        // from each putting a queue for the same name.
        if( null == connections ) {
	    	synchronized( this.pool ) {
	    	    connections = this.pool.get(dataSourceName);
	    	    if(null == connections)
	    	    {
	    	        connections = new LinkedList< PoolObject >();
	    	        this.pool.put(dataSourceName, connections);
	    	    }
	    	}
	    }
	    	
		synchronized( connections ) {
	    	result = connections.poll();
			
			
	    	Date now = new Date();
	
	    	// With a timeout of 180, a connection returned 200 seconds ago has an age of 200000
	    	// ms, which exceeds 180000, so it is closed and the next one is polled. The loop ends
	    	// with a usable connection or with null.
	    	while (result != null && ((now.getTime() - result.lastAccesstime.getTime() > IDLE_CONNECTION_TIMEOUT * 1000L) || result.connection.isClosed()))
	    	{
		    	result.connection.close();
		    	result = connections.poll();
	    	}
		}
			
		// The queue was empty or held only stale connections.
		if(result == null) {			
			if (logger.isLoggable(Level.FINE))
			{
			    logger.exiting(CLASS_NAME, "getConnection", "New connection");
			}
			return ds.getConnection();
        } else {
            if (logger.isLoggable(Level.FINE))
            {
                logger.exiting(CLASS_NAME, "getConnection", "existing connection"+ result);
            }
            return result.connection;
	    }
	}

    public void  returnConnection(String dataSourceName, Connection connect) throws SQLException
    {
        if (logger.isLoggable(Level.FINE))
        {
            Object[] params = { dataSourceName, connect };
            logger.entering(CLASS_NAME, "returnConnection(String dataSourceName, Connection connect)", params);
        }
        if(MAX_QUEUE_CONNECTION < 1) {
        	connect.close();
        	return;
        }

		// A null or empty name cannot be a pool key, so the connection is closed instead of
		// queued.
		if(dataSourceName == null || dataSourceName.length() == 0)
		{
		    connect.close();
		    return;
		}
		
		
		Queue< PoolObject > connections = this.pool.get(dataSourceName);
	    
		// Entries are evicted from the head, which holds the oldest, until the size is one below
		// the cap. With a cap of 5 and 5 queued, one is closed and the add brings the queue back
		// to 5.
		if(connections.size() >= MAX_QUEUE_CONNECTION)
		{
		    synchronized (connections) 
		    {
				// The size is checked again under the lock, because other threads may have changed
				// it since the unlocked check.
				while(connections.size() >= MAX_QUEUE_CONNECTION)
				{
				    PoolObject old = connections.poll();
				    old.connection.close();
				}
		    } 
		}
				
		synchronized (connections) 
		{
		    // New entries go to the tail, and getConnection polls from the head, so the oldest
		    // idle connection is reused first.
		    connections.add(new PoolObject(new Date(), connect));
		    // The cleaner is shared by all queues, so it is checked and started under one lock.
		    synchronized (this)
		    {
		        // a finished thread cannot be started again, so replace it
		        if (this.cleaner.getState() == Thread.State.TERMINATED)
		        {
		            this.cleaner = new ConnectionPoolCleaner();
		        }
		        this.cleaner.schedule();
		    }
		}
		
		if (logger.isLoggable(Level.FINE))
		{
		    logger.exiting(CLASS_NAME, "returnConnection");
		}
    }
    
    /**
     * Sweeps every queue, polling each entry once, closing entries that are idle past the timeout
     * or already closed, and re-adding live ones to the tail so their order is kept. The cleaner
     * thread calls it after its delay.
     */
    public void cleanConnections()
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.entering(CLASS_NAME, "cleanConnections()");
        }

        PoolObject result;
		try {
	    	Enumeration< String > keys = pool.keys();
	    	while(keys.hasMoreElements())
	    	{
				Queue< PoolObject > connections = pool.get(keys.nextElement());
				synchronized( connections )
				{
				    Date now = new Date();
				    // The size is taken before the loop so that entries re-added to the tail are
				    // not visited twice.
				    int connectionCount = connections.size();
				    for(int i = 0; i < connectionCount; i++)
				    {
						result = connections.poll();
						// One connection that fails to close or answer is logged and dropped, and the
						// sweep goes on.
						try
						{
							// This is the same staleness test that getConnection applies.
							if((now.getTime() - result.lastAccesstime.getTime() > IDLE_CONNECTION_TIMEOUT * 1000L) || result.connection.isClosed())
							{
						    	if(!result.connection.isClosed())
						    		result.connection.close();
							} else
							{
						    	connections.add(result);
							}
						} catch(SQLException ex)
						{
							WLELoggerUtils.logError(logger, "exception.no.data", new Object[] { ex.getMessage() }, ex);
						}
				    }
				}
	    	}
		} catch(Exception ex)
		{
		}
        if (logger.isLoggable(Level.FINE))
        {
            logger.exiting(CLASS_NAME, "cleanConnections()");
        }

	}
}
