/*
 * Turns each file passed to execute into a rendered output file. The source file's suffix selects
 * a parsing service from the registry, and the parsed Section goes to this visitor's own rendering
 * service, which writes it out. Output goes beside the source, or under the output directory at
 * the same relative position the source has below the base directory. The rendering service and
 * context are fixed at construction, while both directories are read on every call, so they should
 * be set before files are visited.
 */
package uk.org.synotra.template.util.io;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;

import uk.org.synotra.logging.Log;
import uk.org.synotra.template.Parser;
import uk.org.synotra.template.Renderer;
import uk.org.synotra.template.SimpleTemplateContext;
import uk.org.synotra.template.TemplateContext;
import uk.org.synotra.template.TemplateException;
import uk.org.synotra.template.TemplateService;
import uk.org.synotra.template.TemplateServiceRegistry;
import uk.org.synotra.template.model.Section;
import uk.org.synotra.util.io.AbstractFileVisitor;
import uk.org.synotra.util.mime.ContentType;
import uk.org.synotra.util.string.StringUtils;

public class TemplateFileVisitor
        extends AbstractFileVisitor
{

  private final TemplateService renderService;
  private final TemplateContext templateContext;
  /**
   * Holds a leading dot plus the default suffix of the render service's first content type, and
   * replaces the source file's suffix on every output name.
   */
  private final String outputSuffix;
  private File baseDirectory;
  private File outputDirectory;

  public TemplateFileVisitor( TemplateService renderService )
  {
    this( null, renderService, null );
  }

  public TemplateFileVisitor( TemplateService renderService, TemplateContext context )
  {
    this( null, renderService, context );
  }

  public TemplateFileVisitor( Log log, TemplateService renderService )
  {
    this( log, renderService, null );
  }

  public TemplateFileVisitor( Log log, TemplateService renderService, TemplateContext context )
  {
    super( log, "Parsed %s" );

    this.renderService = renderService;
    // A null context becomes an empty SimpleTemplateContext, so render can always hand one to the
    // renderer; this one instance is shared by every file rendered.
    this.templateContext = context == null ? new SimpleTemplateContext() : context;

    if( renderService == null )
      throw new IllegalArgumentException( "No renderService supplied" );

    // Only the first content type is used, but an empty or null array is rejected because no
    // output suffix could be formed.
    ContentType[] cts = renderService.getContentTypes();
    if( cts == null || cts.length == 0 )
      throw new IllegalArgumentException( "The TemplateService " + renderService.getName() + " does not have any ContentType's defined" );

    this.outputSuffix = "." + cts[0].getDefaultSuffix();
  }

  public TemplateFileVisitor( String renderServiceName )
  {
    this( null, renderServiceName );
  }

  public TemplateFileVisitor( Log log, String renderServiceName )
  {
    this( log, renderServiceName, null );
  }

  public TemplateFileVisitor( String renderServiceName, TemplateContext context )
  {
    this( null, renderServiceName, context );
  }

  public TemplateFileVisitor( Log log, String renderServiceName, TemplateContext context )
  {
    // If the registry returns null for this name, the delegated constructor throws
    // IllegalArgumentException.
    this( log, TemplateServiceRegistry.getInstance().getTemplateService( renderServiceName, TemplateService.ServiceType.RENDERABLE ), context );
  }

  public TemplateContext getTemplateContext()
  {
    return templateContext;
  }

  @Override
  protected boolean execute( File file )
          throws IOException
  {
    try
    {
      String path = file.getName();
      String suffix = StringUtils.getFileSuffix( path );
      String baseName = StringUtils.baseName( path, suffix );
      String basePath = file.getAbsoluteFile().getParent();

      // make the path relative to the base directory
      if( baseDirectory != null && basePath.startsWith( baseDirectory.getAbsolutePath() ) )
      {
        // For example, with base /src and a file in /src/a, basePath becomes "/a", and the loop
        // strips the leading separator to leave "a".
        basePath = basePath.substring( baseDirectory.getAbsolutePath().length() );
        while( basePath.startsWith( File.separator ) )
          basePath = basePath.substring( 1 );

      }

      File outBase = null;

      // Without an output directory the result lands in the source's own directory and
      // base-relative paths are not used.
      if( outputDirectory == null )
        outBase = file.getParentFile();
      else
      {
        outBase = new File( outputDirectory, basePath );
        // mkdirs returns false when the directory already exists, so the message is logged only on
        // creation.
        if( outBase.mkdirs() )
          info( "Created directory %s", outBase.getAbsolutePath() );
      }

      File outputFile = new File( outBase, baseName + outputSuffix );

      // Parsing happens after the output directory is created, so a failed parse can leave an
      // empty directory behind.
      Section section = parse( suffix, file );

      render( outputFile, section );

      return true;
    }
    catch( TemplateException ex )
    {
      // Wraps TemplateException to fit the IOException-only signature, keeping message and cause.
      throw new IOException( ex.getMessage(), ex );
    }
  }

  protected final Section parse( String suffix, File file )
          throws IOException, TemplateException
  {
    ContentType contentType = ContentType.getSuffix( suffix );
    // The parser is chosen from the source's suffix, independently of the render service.
    TemplateService psrv = TemplateServiceRegistry.getInstance().getFirstByContentType( contentType, TemplateService.ServiceType.PARSABLE );
    if( psrv == null )
      throw new IOException( "Cannot parser " + file + " as no Parser is available" );

    Parser parser = psrv.createParser();

    Reader reader = new FileReader( file );
    try
    {
      return parser.parse( reader );
    } finally
    {
      // Closes the reader even when parsing throws.
      reader.close();
    }
  }

  protected final void render( File file, Section section )
          throws IOException
  {
    // A fresh renderer is made per file, but all of them share templateContext.
    Renderer renderer = renderService.createRenderer();
    renderer.setContext( templateContext );

    // write out the document
    FileWriter out = new FileWriter( file );

    try
    {
      renderer.render( section, out );
    } finally
    {
      // FileWriter has already created or truncated the file, so a failed render leaves a partial
      // output.
      out.close();
    }
  }

  public File getBaseDirectory()
  {
    return baseDirectory;
  }

  public void setBaseDirectory( File baseDirectory )
  {
    this.baseDirectory = baseDirectory;
  }

  public File getOutputDirectory()
  {
    return outputDirectory;
  }

  public void setOutputDirectory( File outputDirectory )
  {
    this.outputDirectory = outputDirectory;
  }

}
