/*
 * Uses BCEL to generate the bytes of a class named midlet.Reader plus the book id, which extends
 * reader.Engine and gets one method: a no-argument constructor. buildClass stores the book
 * settings in fields and creates the class generator, constant pool and instruction factory.
 * create then adds the constructor and dumps the class into a byte array. The constructor first
 * calls the Engine constructor, then writes each setting as a constant into the Engine field of
 * the same name. buildClass must set all of this state before create runs, because
 * createConstructor reads it.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.bcel.Constants;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;

public class MidletClassBuilder implements Constants {

  private InstructionFactory _factory;
  private ConstantPoolGen _cp;
  private ClassGen _cg;

  private int xBookId;
  private int xTotalBooks;
  private String xFontName;
  private String xTitle;
  private int xLineSpacing;
  private int xTotalPages;

  public byte[] buildClass( int bookId, int totalBooks, String title, String fontName, int lineSpacing, int totalPages )
  throws Exception {

    this.xBookId = bookId;
    this.xTotalBooks = totalBooks;
    this.xTitle = title;
    this.xFontName = fontName;
    this.xLineSpacing = lineSpacing;
    this.xTotalPages = totalPages;

    // The superclass is reader.Engine and there are no interfaces. The constructor's class name
    // below is built the same way and must stay equal to this name.
    this._cg = new ClassGen(
      "midlet.Reader" + xBookId,
      "reader.Engine",
      "Reader" + xBookId + ".java",
      ACC_PUBLIC | ACC_SUPER,
      new String[] { }
    );
    this._cp = _cg.getConstantPool();
    // The factory shares this class's constant pool, so every string, int and reference added
    // later goes into the same pool.
    this._factory = new InstructionFactory( _cg, _cp );

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    create( baos );
    return baos.toByteArray();
  }

  private void create( OutputStream out ) throws IOException {
    createConstructor();
    _cg.getJavaClass().dump( out );
  }

  private void createConstructor() {
    InstructionList il = new InstructionList();
    MethodGen method = new MethodGen(
      ACC_PUBLIC, // access flags
      Type.VOID,  // return type
      Type.NO_ARGS,
      new String[] { },
      "<init>",
      "midlet.Reader" + this.xBookId,
      il, _cp
    );

    // super()
    il.append( _factory.createLoad( Type.OBJECT, 0 ) );
    // Local 0 holds this. The Engine constructor is invoked before any of the inherited Engine
    // fields are written.
    il.append( _factory.createInvoke( "reader.Engine", "<init>", Type.VOID, Type.NO_ARGS, INVOKESPECIAL ) );

    // xTitle
    il.append( _factory.createLoad( Type.OBJECT, 0 ) );
    // For a String, PUSH adds a pool entry and emits an ldc of it.
    il.append( new PUSH( _cp, this.xTitle  ) );
    il.append( _factory.createFieldAccess( "reader.Engine", "xTitle", Type.STRING, PUTFIELD ) );

    // xFontName
    il.append( _factory.createLoad( Type.OBJECT, 0 ) );
    il.append( new PUSH( _cp, this.xFontName  ) );
    il.append( _factory.createFieldAccess( "reader.Engine", "xFontName", Type.STRING, PUTFIELD ) );

    // xTotalPages
    il.append( _factory.createLoad( Type.OBJECT, 0 ) );
    // For an int, PUSH chooses the shortest instruction: 5 becomes iconst_5, 300 becomes sipush,
    // and values beyond the short range are loaded from the constant pool.
    il.append( new PUSH( _cp, this.xTotalPages  ) );
    il.append( _factory.createFieldAccess( "reader.Engine", "xTotalPages", Type.INT, PUTFIELD ) );

    // xLineSpacing
    il.append( _factory.createLoad( Type.OBJECT, 0 ) );
    il.append( new PUSH( _cp, this.xLineSpacing  ) );
    il.append( _factory.createFieldAccess( "reader.Engine", "xLineSpacing", Type.INT, PUTFIELD ) );

    // xTotalBooks
    il.append( _factory.createLoad( Type.OBJECT, 0 ) );
    il.append( new PUSH( _cp, this.xTotalBooks  ) );
    il.append( _factory.createFieldAccess( "reader.Engine", "xTotalBooks", Type.INT, PUTFIELD ) );

    // xBookId
    il.append( _factory.createLoad( Type.OBJECT, 0 ) );
    il.append( new PUSH( _cp, this.xBookId  ) );
    il.append( _factory.createFieldAccess( "reader.Engine", "xBookId", Type.INT, PUTFIELD ) );

    // end constructor.
    il.append( _factory.createReturn( Type.VOID ) );
    // The limits are computed from the finished list. Each field write needs this plus one value
    // on the stack, so the maximum stack is two and the only local is this.
    method.setMaxStack();
    method.setMaxLocals();
    _cg.addMethod( method.getMethod() );
    // getMethod has already turned the list into the method's code, so the list can be released.
    il.dispose();

  }

}
