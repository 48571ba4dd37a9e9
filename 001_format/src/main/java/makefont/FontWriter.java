/*
 * Generates with BCEL the bytecode of a font class that extends font.FontImpl and carries its data
 * as code. The constructor fills FontImpl's static height, maxWidth, firstChar, lastChar,
 * widthTable and glyphTable, then calls a chain of static initializeN methods that each build up
 * to MAX_GLYPHS glyph arrays. The caller must pass the metrics and both tables through setInfo,
 * setWidthTable and setGlyphTable before write, which builds the class and dumps it to the stream.
 */
package makefont;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.bcel.Constants;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;

public class FontWriter implements Constants {

    /**
     * This is the number of glyphs per initializeN method; each glyph byte costs a DUP, two pushes
     * and a BASTORE, so splitting keeps each method under the JVM's 64 KB limit on a method's
     * code.
     */
    static final int MAX_GLYPHS = 32;

	String fontName;
	String klassName;

    int fontHeight;
    int fontMaxWidth;
    int fontFirstCharacter;
    int fontLastCharacter;
    short[] widthTable;
    byte[][] glyphTable;

	private InstructionFactory _factory;
	private ConstantPoolGen    _cp;
	private ClassGen           _cg;


	public FontWriter (String fontName) {
		this.fontName = fontName;
	}


    public void setInfo (int h, int w, int f, int l) {

        fontHeight = h;
        fontMaxWidth = w;
        fontFirstCharacter = f;
        fontLastCharacter = l;
    }


    public void setWidthTable (short[] wt) {

        widthTable = wt;
    }


    public void setGlyphTable (byte[][] gt) {

        glyphTable = gt;
    }


	/**
	 * The class name doubles as its source file name; _cg, _cp and _factory are set here first
	 * because the methods that follow build every instruction through them.
	 */
	public void write(OutputStream out) throws IOException {
		klassName = fontName;
		_cg = new ClassGen(klassName, "font.FontImpl", klassName,
				 ACC_PUBLIC | ACC_SUPER, new String[] {  });
		_cp = _cg.getConstantPool();
		_factory = new InstructionFactory(_cg, _cp);

		createFields();
		createConstructor();
        // This bound must match the one in createConstructor so every called method exists; with
        // 96 glyphs it gives initialize0 to initialize3, and initialize3 starts at index 96, past
        // the end, so it holds only a return.
        for (int i=0; i<=glyphTable.length/MAX_GLYPHS; i++)
    		createInitializeMethod ("initialize"+i, "glyphTable", glyphTable, i*MAX_GLYPHS, MAX_GLYPHS);

		_cg.getJavaClass().dump(out);
	}


	private void createFields() {
	}


	private void createConstructor() {
		InstructionList il = new InstructionList();
		MethodGen method = new MethodGen(ACC_PUBLIC, Type.VOID, Type.NO_ARGS,
										 new String[] { }, "<init>", klassName, il, _cp);

		// Call super()
		il.append(_factory.createLoad(Type.OBJECT, 0));
		il.append(_factory.createInvoke ("font.FontImpl", "<init>", Type.VOID,
										 Type.NO_ARGS, INVOKESPECIAL));
		
        // alloc glyphmap
        il.append (new PUSH (_cp, glyphTable.length));
        // This creates a byte[][] whose rows stay null until the initialize methods fill them, and
        // stores it in FontImpl's static glyphTable.
        il.append (_factory.createNewArray (new ArrayType (Type.BYTE, 1), (short)1));
		il.append(_factory.createFieldAccess("font.FontImpl", "glyphTable", new ArrayType (Type.BYTE, 2), PUTSTATIC));

        // alloc width table
        il.append (new PUSH (_cp, widthTable.length));
        il.append (_factory.createNewArray (Type.SHORT, (short)1));
		il.append(_factory.createFieldAccess("font.FontImpl", "widthTable", new ArrayType (Type.SHORT, 1), PUTSTATIC));

        // set scalar fields
        setStaticIntegerField (il, "height", fontHeight);
        setStaticIntegerField (il, "maxWidth", fontMaxWidth);
        setStaticCharField (il, "firstChar", fontFirstCharacter);
        setStaticCharField (il, "lastChar", fontLastCharacter);

        // fill width table with data
        setStaticShortArray (il, "widthTable", widthTable);

        // fill glyph array using several initialize() methods to avoid overflowing a single method
       for (int i=0; i<=glyphTable.length/MAX_GLYPHS; i++)
   		il.append(_factory.createInvoke(klassName, "initialize"+i, Type.VOID, 
        								Type.NO_ARGS, INVOKESTATIC));

		// Insert .return statement
		il.append(_factory.createReturn(Type.VOID));

		method.setMaxStack();
		method.setMaxLocals();
		_cg.addMethod(method.getMethod());
		il.dispose();
	}


	private void createInitializeMethod (String methodName, String arrayName, byte[][] vector, int start, int count) {
		InstructionList il = new InstructionList();
		MethodGen method = new MethodGen(ACC_PRIVATE | ACC_STATIC, Type.VOID, Type.NO_ARGS, new String[] { },
										 methodName, klassName, il, _cp);

        // Only indexes from start to start+count-1 that exist in the table are stored, so the last
        // method may cover fewer glyphs or none.
        for (int i=start; i<vector.length && i<start+count; i++) 
        {
            byte[] row = vector[i];
    		// Load array
    		il.append(_factory.createFieldAccess("font.FontImpl", arrayName, new ArrayType (Type.BYTE, 2), GETSTATIC));

    		// Index
    		il.append(new PUSH(_cp, i));

    		// Value
            if (row != null) 
            {
                il.append(new PUSH (_cp, row.length));
                il.append (_factory.createNewArray (Type.BYTE, (short)1));

                for (int j=0; j<row.length; j++)
                {
                    // The DUP keeps the new row on the stack under each BASTORE, which consumes
                    // array, index and value, so after the loop the stack holds table, index and
                    // row, ready for AASTORE.
                    il.append (InstructionConstants.DUP);
                    il.append (new PUSH (_cp, j));
			        il.append (new PUSH (_cp, row[j]));
    			    il.append (InstructionConstants.BASTORE);
                }
            }
            else
            {
                il.append (_factory.createNull (new ArrayType (Type.BYTE, 1)));
            }

    		// Store value
    		il.append(InstructionConstants.AASTORE);
		}

		// Insert .return statement
		il.append(_factory.createReturn(Type.VOID));

		method.setMaxStack();
		method.setMaxLocals();
		_cg.addMethod(method.getMethod());
		il.dispose();
	}


	private InstructionHandle setStaticIntegerField (InstructionList il, String name, int value) {
        // Returns the handle of the push, the first instruction of the pair.
        InstructionHandle ih = il.append (new PUSH (_cp, value));
		il.append(_factory.createFieldAccess("font.FontImpl", name, Type.INT, PUTSTATIC));

        return ih;
	}


	private InstructionHandle setStaticCharField (InstructionList il, String name, int value) {
        InstructionHandle ih = il.append (new PUSH (_cp, value));
		il.append(_factory.createFieldAccess("font.FontImpl", name, Type.CHAR, PUTSTATIC));

        return ih;
	}


	private void setStaticShortArray(InstructionList il, String arrayName, short[] data) {

		// Load array
		il.append(_factory.createFieldAccess("font.FontImpl", arrayName, new ArrayType (Type.SHORT, 1), GETSTATIC));

		// Index
        for (int i=0; i<data.length; i++)
        {
    		// As with the glyph rows, the array reference loaded above is duplicated before each
    		// SASTORE so it survives for the next element.
    		il.append (InstructionConstants.DUP);
    		il.append (new PUSH(_cp, i));
			il.append (new PUSH (_cp, data[i]));
    		il.append (InstructionConstants.SASTORE);
		}
    }
}
