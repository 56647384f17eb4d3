/*
 * Caches ShortBufferImage objects by name and loads missing ones through a ResourceLoader, either
 * as single resources or in bulk from zip archives. A lookup asks the parent first, then this
 * factory's own map, then the friend, and only then loads. Parent and friend are only searched and
 * never asked to load. Single resources and archive entries share one binary layout whose first
 * byte selects the image class: createImage turns that byte into an empty image, which then reads
 * the rest. Archive entries go straight into the map under their path, so later getImage calls
 * find them without loading.
 */
package daff.gui;

import daff.io.ResourceLoader;
import daff.util.ByteBuffer;
import daff.util.HashMap;
import daff.util.LinkedList;
import daff.util.Utils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Creates and manages the <code>ShortBufferImage</code> images.
 */
public class ImageFactory
{

	/**
	 * Shared root factory with no parent and a map sized for 2000 entries.
	 */
	public final static ImageFactory defaultFactory = new ImageFactory( 2000 );

	public boolean hasImage( String imageName )
	{
		return images.containsKey( imageName );

	}

	public void release( String imageName )
	{
		images.remove( imageName );
	}

	/**
	 * Polls the AWT loader every 50 ms until it yields an image, reports completion, or 10000
	 * polls (about 500 seconds) pass; whatever it holds then is returned, possibly null.
	 */
	private ShortBufferImage toShortBufferImage( Image image )
	{
		if ( image == null )
			return null;

		AwtImageLoader consumer = new AwtImageLoader( image );

		int i = 0;

		while ( consumer.getImage( 0 ) == null )
		{
			Utils.sleep( 50 );
			if ( consumer.hasCompleted() )
				break;

			i++;

			if ( i >= 10000 )
				break;
		}

		return consumer.getImage();
	}

	private ImageFactory parent;

	private ImageFactory friend;

	private HashMap images;

	private LinkedList archives;

	private ResourceLoader resourceLoader;

	public ImageFactory getFriend()
	{
		return friend;
	}

	public void setFriend( ImageFactory friend )
	{
		this.friend = friend;
	}

	public ImageFactory()
	{
		this( (ImageFactory) null );
	}

	public ImageFactory( int imagesSize )
	{
		this( null, imagesSize );
	}

	public ImageFactory( ImageFactory parent )
	{
		this( parent, 2048 );
	}

	/**
	 * The resource loader is copied from the parent only here, so a loader set on the parent later
	 * does not reach this factory.
	 */
	public ImageFactory( ImageFactory parent, int imagesSize )
	{
		this.parent = parent;

		if ( parent != null )
			resourceLoader = parent.getResourceLoader();

		images = new HashMap( imagesSize );
	}

	public ImageFactory getParent()
	{
		return parent;
	}

	public int getImageCount()
	{
		return images.size();
	}

	/**
	 * Maps the type byte to an image class: 1 simple, 2 compressed, 3 single color; any other
	 * value gives null, so loadImage returns null and addArchive skips the entry.
	 */
	private ShortBufferImage createImage( int type )
	{
		ShortBufferImage image = null;

		if ( type == 2 )
			image = new CompressedImage();

		else if ( type == 1 )
			image = new SimpleImage();

		else if ( type == 3 )
			image = new SingleColorImage();

		return image;
	}

	/**
	 * Returns null when no loader is set or the resource is missing. Names with an image-file
	 * ending go through AWT decoding; anything else is read as a type byte followed by the image's
	 * own data.
	 */
	public ShortBufferImage loadImage( String imageName )
	{
		if ( resourceLoader == null )
			return null;

		if ( imageName.endsWith( ".jpg" ) || imageName.endsWith( ".gif" )
				|| imageName.endsWith( "png" ) )
			return toShortBufferImage( resourceLoader.loadImage( imageName ) );

		byte[] data = resourceLoader.loadResource( imageName );

		if ( data == null )
			return null;

		ByteBuffer in = new ByteBuffer( data );
		int type = in.readByte();
		ShortBufferImage image = createImage( type );

		if ( image != null )
			image.readFrom( in );

		return image;
	}

	public ResourceLoader getResourceLoader()
	{
		return resourceLoader;
	}

	public void setResourceLoader( ResourceLoader resourceLoader )
	{
		this.resourceLoader = resourceLoader;
	}

	public void releaseAll()
	{
		images.clear();
	}

	public ShortBufferImage getImage( String imageName )
	{
		return getImage( imageName, true );
	}

	public ShortBufferImage getImage( String imageName, boolean load )
	{
		ShortBufferImage image = null;

		// A hit in the parent is returned without being cached in this factory.
		if ( parent != null )
			image = parent.getImage( imageName, false );

		if ( image != null )
			return image;

		image = (ShortBufferImage) images.get( imageName );

		if ( image == null )
		{
			if ( friend != null )
				image = friend.getImage( imageName, false );

			if ( image == null && load )
				image = loadImage( imageName );

			// Images found at the friend or freshly loaded are cached in this factory's map, so
			// the next lookup stops here.
			if ( image != null )
				images.put( imageName, image );
		}

		return image;
	}

	public void addArchive( String archiveName )
	{
		// Caching in the resource loader defaults to on only for factories that have a parent.
		addArchive( archiveName, parent != null );

	}

	public void addArchive( String archiveName, boolean caching )
	{
		archiveName = archiveName.intern();

		// ignore the archive, if the parent already loaded it
		if ( parent != null && parent.archives != null
				&& parent.archives.contains( archiveName ) )
			return;

		// ignore the archive, if the friend already loaded it
		if ( friend != null && friend.archives != null
				&& friend.archives.contains( archiveName ) )
			return;

		if ( archives == null )
		{
			archives = new LinkedList();
		}
		else if ( archives.contains( archiveName ) )
			return;

		// The name is recorded before the loader check, so with no loader the archive still counts
		// as added, and a later call made after a loader is set returns early at the duplicate
		// check.
		archives.add( archiveName );

		if ( resourceLoader == null )
			return;

		if ( caching )
			resourceLoader.addCache( archiveName );

		System.out.println( "addArchive:" + archiveName );

		try
		{
			byte[] data = resourceLoader.loadResource( archiveName );

			if ( data == null )
				return;

			ZipInputStream in = new ZipInputStream( new ByteArrayInputStream(
					data ) );

			ZipEntry entry = in.getNextEntry();
			ByteBuffer headerData = new ByteBuffer( 4 );
			ByteBuffer buffer = new ByteBuffer( 8092 );

			while ( entry != null )
			{
				// Backslash separators become '/' so the map key does not depend on how the
				// archive was written.
				String name = entry.getName().replace( '\\', '/' );

				if ( !entry.isDirectory() )
				{
					headerData.clear();
					// Each file entry starts with a 4-byte size, then that many bytes of image
					// data beginning with the type byte.
					headerData.readFrom( in, 4 );
					int size = headerData.readInt();

					// The buffer starts at 8092 bytes and is replaced by a larger one only when an
					// entry needs more; it never shrinks.
					if ( buffer.capacity() < size )
						buffer = new ByteBuffer( size );

					buffer.clear();

					int offset = 0;
					int read = in.read( buffer.getRawBytes(), offset, size );

					// A zip stream may return fewer bytes than asked, so reading repeats until
					// size bytes are in. An entry that ends first ends the archive.
					while ( read >= 0 && size > ( offset += read ) )
						read = in.read( buffer.getRawBytes(), offset, size
								- offset );

					if ( read < 0 )
						throw new EOFException( name );

					int type = buffer.readByte();
					ShortBufferImage image = createImage( type );

					// An entry of an unknown type is skipped.
					if ( image != null )
					{
						image.readFrom( buffer );
						images.put( name, image );
					}
				}

				in.closeEntry();
				entry = in.getNextEntry();
			}

			in.close();
		}
		catch ( IOException ex )
		{
			// A read error stops the archive here; images already put into the map stay there.
			ex.printStackTrace();
		}

	}

}
