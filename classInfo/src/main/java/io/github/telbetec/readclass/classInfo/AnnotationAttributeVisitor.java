/*
 * Renders an annotation, read through ASM visiting calls, into Java source text of the form
 * name=@Type(member=value,...). Simple values, class literals and enum constants become finished
 * strings at once. Nested annotations and arrays each get a child visitor of this same class,
 * which is kept in a list and asked for its text only when this visitor's visitEnd runs. That
 * works because ASM finishes a nested visitor, including its visitEnd, before its next call on the
 * parent. The ClassAttributeVisitor passed in is handed to every child and turns descriptors into
 * type names.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;

import java.util.ArrayList;
import java.util.List;

import telbetec.org.objectweb.asm.AnnotationVisitor;
import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.Type;

public class AnnotationAttributeVisitor extends AnnotationVisitor implements BaseAttribute{
    
    protected ClassAttributeVisitor classInfoVisitor;
    
    
    /**
     * Finished text of simple, class and enum members in visit order; null until the first such
     * member arrives.
     */
    protected List<String> mPassiveAddValues;
    /**
     * Child visitors for nested annotations and arrays; each child's text stays null until its own
     * visitEnd has run.
     */
    protected List<BaseAttribute> mActiveAddValues;
    
    /**
     * Member name under which this value is written in its parent; null for a top-level annotation
     * and for array elements.
     */
    protected String valueName;
    //  描述
    protected String descriptor;
    // 直接生成对应的字符串
    protected String valueString;
    // Index in mPassiveAddValues of an enum 'value' member written without its name, else -1.
    protected int valueEnumIndex = -1;

    /**
     * A null descriptor marks an array value rather than an annotation, so visitEnd uses braces
     * instead of parentheses.
     */
    public AnnotationAttributeVisitor(ClassAttributeVisitor classInfoVisitor, final String descriptor){
        super(Opcodes.ASM8);

        this.classInfoVisitor = classInfoVisitor;

        this.descriptor = descriptor;
    }
    public AnnotationAttributeVisitor(ClassAttributeVisitor classInfoVisitor, String name, final String descriptor){
        this(classInfoVisitor,descriptor);
        this.valueName = name;
    }

    @Override
    public void visit( final String name, Object value) {
        // 提前准备集合
        createPassiveAddValues();

        final StringBuilder mBuilder = new StringBuilder();

        // ASM passes a null name for array elements, so they get no name= prefix.
        if (name != null) {
            // 赋值
            mBuilder.append(name);
            mBuilder.append('=');
        }

        // Class literals arrive as an ASM Type and are written as the converted type name plus
        // .class.
        if (value instanceof Type) {
            // 处理为.class

            Type valueType = (Type) value;

            value = classInfoVisitor.convert(valueType.getDescriptor());

            value = value + ".class";
            
            mBuilder.append(String.valueOf(value));
            
            mPassiveAddValues.add(mBuilder.toString());
        } else {

            mBuilder.append(String.valueOf(ClassAttributeVisitor.parserBasicValue(value, true)));
            
            mPassiveAddValues.add(mBuilder.toString());
        }
    }

    @Override
    public void visitEnum( final String name, final String descriptor, final String value) {
        // 提前准备集合
        createPassiveAddValues();

        // TODO, 如何导入枚举类
        String enumClassName = classInfoVisitor.convert(descriptor);
        
        StringBuilder enumBuilder = new StringBuilder();
        // 赋值
        if (name != null && !name.equals("value")) {
            enumBuilder.append(name);
            enumBuilder.append("=");
        } else if (name != null) {
            // visitEnd names it only when other members stand beside it.
            valueEnumIndex = mPassiveAddValues.size();
        }
        
        enumBuilder.append(enumClassName);
        
        enumBuilder.append('.');
        enumBuilder.append(value);
        
        mPassiveAddValues.add(enumBuilder.toString());
    }

    protected void createPassiveAddValues(){
        if (mPassiveAddValues == null) {
            mPassiveAddValues = new ArrayList<>();
        }
    }

    @Override
    public AnnotationVisitor visitAnnotation( final String name, final String descriptor) {
        // 提前准备集合
        createActiveAddValues();

        // 创建新的注解访问器
        AnnotationAttributeVisitor annotationNodeVisitor = new AnnotationAttributeVisitor(classInfoVisitor, name, descriptor);

        mActiveAddValues.add(annotationNodeVisitor);
        return annotationNodeVisitor;
    }

    @Override
    public AnnotationVisitor visitArray( final String name) {
        // 提前准备集合
        createActiveAddValues();

        // The null descriptor is what makes this child render as a {...} array.
        AnnotationAttributeVisitor arrayVisitor = new AnnotationAttributeVisitor(classInfoVisitor, name, null);

        mActiveAddValues.add(arrayVisitor);

        return arrayVisitor;
    }

    protected void createActiveAddValues(){
        if (mActiveAddValues == null) {
            mActiveAddValues = new ArrayList<>();
        }
    }

    @Override
    public String getInfoValue(){
        return valueString;
    }
    @Override
    public void visitEnd() {
        StringBuilder valueBuilder = new StringBuilder();
        
        // 根有的数量
        int addValueNumber = 0;

        if(valueName != null){
            // 有value名
            valueBuilder.append(valueName);
            valueBuilder.append("=");
        }
        
        
        if (descriptor != null) {
            // 注解
            valueBuilder.append('@');
            valueBuilder.append(classInfoVisitor.convert(descriptor));
        }
        
        
        if (mPassiveAddValues != null) {
            // 数值为基本类型

            if (descriptor != null) {
                // 注解
                valueBuilder.append("(");
                addValueNumber++;
            }else if(valueName != null) {
                // 不是注解
                valueBuilder.append("{");
                addValueNumber++;
            }

            int arraySize = mPassiveAddValues.size();

            for (int index = 0; index < arraySize; index++) {
                if (index != 0) {
                    valueBuilder.append(',');
                }
                String basic = mPassiveAddValues.get(index);
                // Example: value=E.A alone gives (E.A), but with a second member x=1 it gives
                // (value=E.A,x=1).
                if (index == valueEnumIndex && (arraySize > 1 || mActiveAddValues != null)) {
                    valueBuilder.append("value=");
                }
                valueBuilder.append(basic);
            }
        }
        
        // When the simple values already opened the bracket, the nested values follow after a
        // comma instead of opening a new one.
        if (mActiveAddValues != null) {
            if (addValueNumber > 0) {
                valueBuilder.append(',');
            } else {
                if (descriptor != null) {
                    valueBuilder.append("(");
                    addValueNumber++;
                } else {
                    valueBuilder.append("{");
                    addValueNumber++;
                }
            }

            int arraySize = mActiveAddValues.size();

            for (int index = 0; index < arraySize; index++) {
                BaseAttribute arrayValue = mActiveAddValues.get(index);
                String mValueString = arrayValue. getInfoValue();
                
                // A child whose visitEnd has not run still has null text and is left out.
                if (mValueString != null) {
                    
                    if (index != 0) {
                        valueBuilder.append(',');
                    }
                    
                    valueBuilder.append(mValueString);
                }
            }
        }

        if (addValueNumber > 0) {
            if (descriptor != null) {
                valueBuilder.append(")");
            } else {
                valueBuilder.append("}");
            }
        } else if (descriptor == null && valueName != null) {
            // An empty array value.
            valueBuilder.append("{}");
        }

        // Only from here on does getInfoValue return this text to the parent.
        valueString = valueBuilder.toString();
    }
}
