/*
 * Rewrites a parsed class file using values from a property map. patch sorts keys by prefix. An
 * aS_ key whose text equals a UTF-8 constant replaces that constant in an editable copy of the
 * constant pool. Each aI_ static field with a matching key gets a push and putstatic of its int
 * value, inserted into the first constructor after the first INVOKESPECIAL. dump must come after
 * patch, because it installs the edited pool into the class before writing the bytes.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.INVOKESPECIAL;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;

import util.property.PropertyMap;

/** Patches selected constant strings and static int fields in class files. */
public class PatchClass {

  private JavaClass javaClass;

  private static final Logger logger = Logger.getLogger("util.PatchClass");

  private static final String STRING_PREFIX = "aS_";
  private static final String STATIC_INT_PREFIX = "aI_";

  private ConstantPoolGen poolGen;

  /** Initilizes a PatchClass object using the bytes from InputStream. */
  public PatchClass( InputStream is )
  throws Exception {
    ClassParser parser = new ClassParser( is, null );
    this.javaClass = parser.parse();
    // Edits go to this generator, not to the parsed pool, until dump swaps in the final pool.
    this.poolGen = new ConstantPoolGen( javaClass.getConstantPool().getConstantPool() );
    logger.fine( "class name " + javaClass.getClassName() );
  }

  /** Dumps class as byte array. Reaches into javaClass to update constant pool
    * before dumping. */
  public byte[] dump( )
  throws Exception {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    javaClass.setConstantPool( this.poolGen.getFinalConstantPool() );
    javaClass.dump( os );
    return os.toByteArray();
  }

  /** Patches class using values in PropertyMap. */
  public void patch( PropertyMap propertyMap )
  throws Exception {
    Map stringMap = new HashMap();
    Map intMap = new HashMap();

    Iterator i = propertyMap.getKeys();
    while( i.hasNext() ) {
      String key = (String) i.next();
      // Keys are classified by prefix alone. Keys with neither prefix are ignored.
      if( key.startsWith( STRING_PREFIX ) ) {
        stringMap.put( key, propertyMap.getString( key ) );
      } else if( key.startsWith( STATIC_INT_PREFIX ) ) {
        // Int values stay strings here. They are parsed only once a field with that name is found.
        intMap.put( key, propertyMap.getString( key ) );
      }
    }
    patchStrings( stringMap );
    patchInts( intMap );
  }

  /** Writes new values into the poolGen.
    * @param stringMap A map of key, values that need to be replaced.
    */

  private void patchStrings( Map stringMap ) {
    // Slot 0 and the second slot of long or double entries hold no UTF-8 constant, so the
    // instanceof test skips them.
    for( short i = 0; i < this.poolGen.getSize(); i++ ) {
      Constant constant = this.poolGen.getConstant( i );
      if( constant instanceof ConstantUtf8 ) {
        String value = ((ConstantUtf8)constant).getBytes();
        // The whole constant text must equal a key. For example, a constant aS_title with an entry
        // aS_title=Moby Dick becomes Moby Dick. Every reference to that pool slot then reads the
        // new text.
        if( stringMap.containsKey( value ) ) {
          ConstantUtf8 newConstant = new ConstantUtf8( (String)stringMap.get( value ) );
          this.poolGen.setConstant( i, newConstant );
          logger.fine( "class " + javaClass.getClassName() +
                       "replace " + value +
                       " with " + stringMap.get( value ) );
        }
      }
    }
  }

  private void patchInts( Map intMap )
  throws Exception {
    Map fieldMap = buildFieldMap( intMap );
    InstructionList patch = buildPatch( fieldMap );
    insertPatch( patch );
  }

  private Map buildFieldMap( Map intMap ) {
    Map fieldMap = new HashMap();
    Field[] field = this.javaClass.getFields();
    for( int i = 0; i < field.length; i++ ) {
      String fieldName = field[ i ].getName();
      if( fieldName.startsWith( STATIC_INT_PREFIX ) ) {
        // The lookup uses the field name, so a field aI_pages needs the key aI_pages. If the key
        // is missing, the field is logged and left unpatched.
        String value = (String)intMap.get( fieldName );
        if( value == null ) {
          logger.severe( "unable to find " + fieldName );
        } else {
          // A non-numeric value throws NumberFormatException, which propagates out of patch.
          fieldMap.put( fieldName, new Integer( Integer.parseInt( value ) ) );
        }
      }
    }
    return fieldMap;
  }

  private InstructionList buildPatch( Map fieldMap ) {
    InstructionFactory instructionFactory = new InstructionFactory( poolGen );
    InstructionList patch = new InstructionList();

    Iterator i = fieldMap.keySet().iterator();
    while( i.hasNext() ) {
      String fieldName = (String)i.next();
      // set PUSH <target value>
      patch.append( new PUSH( this.poolGen, ((Integer)fieldMap.get( fieldName )).intValue() ) );
      // Each field adds one push and one putstatic on this class. Fields appear in hash order, and
      // each is set only once.
      patch.append( instructionFactory.createPutStatic( this.javaClass.getClassName(), fieldName, Type.INT ) );
      logger.fine( "initializing " + fieldName + " in " + this.javaClass.getClassName() + " to " + fieldMap.get( fieldName ) );
    }

    return patch;
  }

  private void insertPatch( InstructionList patch ) {

    Method[] methods = this.javaClass.getMethods();

    for( int i = 0; i < methods.length; i++ ) {

      String methodName = methods[i].getName();

      if( methodName.equals( "<init>" ) ) {

        MethodGen mg = new MethodGen( methods[i], this.javaClass.getClassName(), this.poolGen );
        InstructionList il = mg.getInstructionList();
        InstructionHandle[] ihs = il.getInstructionHandles();

        // insert the patch right after the super constructor call
        for( int j = 1; j < ihs.length; j++ ) {
          // The search starts at index 1 and takes the first INVOKESPECIAL it finds. If there is
          // none, the constructor is left unchanged.
          if( ihs[j].getInstruction() instanceof INVOKESPECIAL == true ) {
            // append with a handle inserts the whole patch directly after that instruction.
            il.append( ihs[ j ], patch );
            break;
          }
        }

        // Rebuilds the method from the edited list against poolGen, which holds the putstatic
        // references and any constants that PUSH added.
        methods[ i ] = mg.getMethod();

        // Only the first constructor in the method array is patched.
        return;
      }
    }
  }
}
