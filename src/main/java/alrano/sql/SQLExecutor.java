/*
 * Runs one unit of JDBC work through a template: subclasses implement execute(Connection), and
 * callers use execute() or executeInTransaction(). Both get a connection, run preExecute, execute
 * and postExecute through doExecute, and, when shouldClose is set, hand the connection back to
 * SQLConnectionManager. Connections come either from a DataSource looked up over JNDI and cached
 * by name, or from the caller.
 */
package alrano.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public abstract class SQLExecutor< T >
{
  public static final String COPYRIGHT = "\n\n(C) Copyright Example Corp 2005, 2014.\n\n";

    /**
     * Shared by all instances and capped at 250 names, with the size checked before each put.
     */
    private static Hashtable< String, DataSource > cachedDataSources = new Hashtable< String, DataSource >(10);

    private Connection connection;
    /**
     * When false, the caller owns the connection: it is neither committed nor handed back. A
     * connection given to the second constructor has no data source name, so handing it back
     * closes it instead of queuing it.
     */
    private boolean shouldClose;
    private String dataSourceName;

	public SQLExecutor( String dataSourceName )
	{
	    this.dataSourceName = dataSourceName;
	    this.shouldClose = true;
	}

	public SQLExecutor( Connection connection, boolean shouldClose )
	{ 
	    this.connection = connection;
	    this.shouldClose = shouldClose;
	}
	
	public Connection getConnection() throws NamingException, SQLException
	{
	    // The connection is obtained lazily, once, and reused on later calls until it is handed
	    // back.
	    if( this.connection == null )
		{
		    DataSource dataSource = cachedDataSources.get( this.dataSourceName );
		    if( dataSource != null )
		    {
		        this.connection = SQLConnectionManager.getInstance().getConnection(
		            this.dataSourceName, dataSource );
		    }
		    else
		    {
		        Context context = new InitialContext();
		        try
		        {
					dataSource = (DataSource)context.lookup( this.dataSourceName );
					this.connection = SQLConnectionManager.getInstance().getConnection(
					    this.dataSourceName, dataSource );
					// The DataSource is cached only after both the lookup and getting a connection
					// have succeeded.
					if( cachedDataSources.size() < 250 )
					{
					    cachedDataSources.put( this.dataSourceName, dataSource );
					}
				}
				finally
				{
				    context.close();
				}
		    }
		}

	    return this.connection;
	}

	public T execute() throws Exception
	{
	    Connection connection = this.getConnection();

	    try
		{
		    return this.doExecute( connection );
		}
		finally
		{
		    if( this.shouldClose )
			{
				try
				{
				    // A commit failure reaches the caller, and the connection is still handed back.
				    // Under autoCommit the work is already committed, and some drivers refuse commit.
				    if( !connection.getAutoCommit() )
				        connection.commit();
				}
				finally
				{
				    SQLConnectionManager.getInstance().returnConnection( this.dataSourceName, connection );
				    this.connection = null;
				}
			}
		}
	}

	public T executeInTransaction() throws Exception
	{
		Connection connection = this.getConnection();
		
		try
		{
			// The flag stays true if doExecute or commit throws, so the inner finally rolls back
			// before the exception propagates.
			boolean rollback = true;
			try
			{
				connection.setAutoCommit( false );
	    
				T result = this.doExecute( connection );
	
				connection.commit();

				rollback = false;
	    
				return result;
			}
			finally
			{
				if( rollback )
				{
					connection.rollback();
				}
			}
		}
		finally
		{
		    if( this.shouldClose )
			{
		        SQLConnectionManager.getInstance().returnConnection( this.dataSourceName, connection ); 
		        this.connection = null;
			}
		}
	}

	/**
	 * postExecute runs even when execute throws, and it receives the same connection.
	 */
	protected T doExecute( Connection connection ) throws Exception
	{
	    this.preExecute( connection );

	    try
		{
		    return this.execute( connection );
		}
		finally
		{
		    this.postExecute( connection );
		}
	}

	protected void preExecute( Connection connection ) throws Exception
	{
	}

	protected abstract T execute( Connection connection ) throws Exception;

	protected void postExecute( Connection connection ) throws Exception
	{
	}
}
