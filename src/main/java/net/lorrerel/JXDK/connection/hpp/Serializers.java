/*
 * Builds four fixed HPP serializer registries once in a static initializer and hands them to the
 * HPP command list readers and writers through getters: the plain pair used by
 * HPPCommandListWriter and HPPCommandListReader, and the server pair used by the Server
 * subclasses. A CommandList has two wire forms: the request form written by CommandListSerializer
 * and the response form, which adds status fields, written by CommandListResponseSerializer. Each
 * registry pairs with its opposite, so each form written by one side is read back by the other.
 * Each list serializer writes an HPP list header (type 6, a distinct subtype) with an element
 * count, then fixed fields per element, and its read method must consume them in exactly that
 * order. The shared readValue helper peeks at the next type code to decode parameter and property
 * values.
 */
package net.lorrerel.JXDK.connection.hpp;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbHandle;
import net.lorrerel.JXDK.connection.AbTypeConverter;
import net.lorrerel.JXDK.connection.CommandInfo;
import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.ProjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.io.hpp.HppClassObjectSerializer;
import net.lorrerel.io.hpp.HppFormatException;
import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppRegistry;
import net.lorrerel.io.hpp.HppSerializer;
import net.lorrerel.io.hpp.serializer.BinarySerializer;
import net.lorrerel.io.hpp.serializer.PlatformFileSerializer;
import net.lorrerel.io.hpp.serializer.StringSerializer;
import net.lorrerel.io.hpp.serializer.UrlSerializer;
import net.lorrerel.platform.PlatformManager;

class Serializers {
    /**
     * Registry for HPPCommandListWriter; it writes CommandList values in request form, with no
     * status fields.
     */
    private static final HppRegistry WRITER_REGISTRY;
    /**
     * Registry for HPPCommandListWriterServer; it writes CommandList values in response form, with
     * list-level and per-command status.
     */
    private static final HppRegistry WRITER_SERVER_REGISTRY;
    /**
     * Registry for HPPCommandListReader; it reads CommandList values in response form, matching
     * what WRITER_SERVER_REGISTRY produces.
     */
    private static final HppRegistry READER_REGISTRY;
    /**
     * Registry for HPPCommandListReaderServer; it reads CommandList values in request form,
     * matching what WRITER_REGISTRY produces.
     */
    private static final HppRegistry READER_SERVER_REGISTRY;
    
    /**
     * Holds only static members and is never instantiated.
     */
    private Serializers() {
        // no-op
    }
    
    static {
        // ObjectAsStringWriter is registered for Object.class; it can only write, so it appears in
        // the two writer registries, while the reader registries register StringSerializer
        // instead.
        WRITER_REGISTRY = HppRegistry.create(
                new ObjectAsStringWriter(),
                new BinarySerializer(),
                new HppClassObjectSerializer(),
                new CommandListSerializer(),
                new ParamListSerializer(),
                new ParamObjectListSerializer(),
                new ProjectListSerializer(),
                new PropertyListSerializer(),
                new PlatformFileSerializer(),
                new UrlSerializer()
        );

        // Same serializers as WRITER_REGISTRY, except that CommandListResponseSerializer replaces
        // CommandListSerializer, so each CommandList carries success, message and error code
        // fields.
        WRITER_SERVER_REGISTRY = HppRegistry.create(
                new ObjectAsStringWriter(),
                new BinarySerializer(),
                new HppClassObjectSerializer(),
                new CommandListResponseSerializer(),
                new ProjectListSerializer(),
                new ParamListSerializer(),
                new ParamObjectListSerializer(),
                new PropertyListSerializer(),
                new PlatformFileSerializer(),
                new UrlSerializer()
        );

        // CommandListResponseSerializer lets this registry read what WRITER_SERVER_REGISTRY
        // writes.
        READER_REGISTRY = HppRegistry.create(
                new BinarySerializer(),
                new HppClassObjectSerializer(),
                new CommandListResponseSerializer(),
                new ParamListSerializer(),
                new ProjectListSerializer(),
                new ParamObjectListSerializer(),
                new PropertyListSerializer(),
                new StringSerializer(),
                new PlatformFileSerializer(),
                new UrlSerializer()
        );

        // CommandListSerializer lets this registry read the request form written by
        // WRITER_REGISTRY.
        READER_SERVER_REGISTRY = HppRegistry.create(
                new BinarySerializer(),
                new HppClassObjectSerializer(),
                new CommandListSerializer(),
                new ParamListSerializer(),
                new ProjectListSerializer(),
                new ParamObjectListSerializer(),
                new PropertyListSerializer(),
                new StringSerializer(),
                new PlatformFileSerializer(),
                new UrlSerializer()
        );
    }
    
    /**
     * Each getter returns the single registry built in the static block, so every stream created
     * from it shares the same instance.
     */
    public static HppRegistry getWriterRegistry() {
        return WRITER_REGISTRY;
    }
    
    public static HppRegistry getWriterServerRegistry() {
        return WRITER_SERVER_REGISTRY;
    }

    public static HppRegistry getReaderRegistry() {
        return READER_REGISTRY;
    }

    public static HppRegistry getReaderServerRegistry() {
        return READER_SERVER_REGISTRY;
    }
    
    /**
     * Decodes one value whose kind is known only from its type code. With isPropList true, URL and
     * file values stay as their raw strings, as property lists need; with false they become URL
     * and platform file objects for parameter lists. Short, int and long values come back as
     * decimal strings.
     */
    private static Object readValue(HppInputStream in, boolean isPropList) throws IOException {
        // Mark, readType and reset peek at the short type code without consuming it, so the
        // type-specific read below still finds the complete value; the mark limit of 2 covers just
        // that code.
        in.mark(2);
        Object value;
        short type = in.readType();
        in.reset();
        // getType gives the main type from the code and getSubType the sub-type, so one read
        // decides both switches.
        switch (HppInputStream.getType(type)) {
        case 2: // string
            switch(HppInputStream.getSubType(type)) {
            case 1: // URL
                // new URL throws MalformedURLException, an IOException, if the string is not a
                // valid URL, so bad input surfaces through this method's throws clause.
                String stringVal = in.readURL();
                if (isPropList) {
                    value = stringVal;
                } else {
                    value = new URL(stringVal);
                }
                break;
            case 2: // file
                stringVal = in.readFile();
                if (isPropList) {
                    value = stringVal;
                } else {
                    // The server path string is turned into a file object for parameter lists
                    // only; property lists keep the path string.
                    value = PlatformManager.fileFromServerPath(stringVal);
                } 
                break;
            case 0: // plain string
                value = in.readString();
                break;
            default:    
                // Any sub-type other than 0, 1 or 2 is rejected, and the message shows the whole
                // type code.
                throw new HppFormatException("Invalid string sub-type: " + type);
            }
            break;
        case 3: // short
            // Numbers are converted to text, so callers never receive boxed numbers; for example
            // an int 42 on the wire becomes the string "42".
            value = Short.toString(in.readShort());
            break;
        case 4: // int
            value = Integer.toString(in.readInt());
            break;
        case 5: // long
            value = Long.toString(in.readLong());
            break;
        default:
            // Every other type, such as a nested list, is decoded by whatever serializer the
            // registry holds for it.
            value = in.readObject(Object.class);
            break;
        }
        return value;
    }

    /**
     * Request form of a CommandList: a list header of subtype 1 with the command count, then for
     * each command its opcode string, an int timeout and its parameter object.
     */
    private static class CommandListSerializer implements HppSerializer<CommandList> {

        public Class<CommandList> getType() {
            return CommandList.class;
        }

        public void write(HppOutputStream out, CommandList object) throws IOException {
            // The count comes from length() and must equal the number of enumerated elements,
            // because the reader loops exactly that many times.
            out.writeListHeader(object.length(), getHppSubType());
            Enumeration<CommandInfo> e = object.elements();
            while (e.hasMoreElements()) {
                writeCommandInfo(out, e.nextElement());
            }
        }

        protected void writeCommandInfo(HppOutputStream out, CommandInfo commandInfo) throws IOException {
            out.writeString(commandInfo.getOpCode());
            // The timeout is always written as 0, and the read side discards it.
            out.writeInt(0);  // timeout
            out.writeObject(commandInfo.getParams());
        }

        public CommandList read(HppInputStream in) throws IOException {
            int count = in.readListHeader(getHppSubType());
            // The header count sizes the new list and also bounds the loop below.
            CommandList list = new CommandList(count);
            for (int i = 0; i < count; i++) {
                list.add(readCommandInfo(in));
            }
            return list;
        }

        private CommandInfo readCommandInfo(HppInputStream in) throws IOException {
            String opCode = in.readString();
            // The timeout is read only to advance past it, so the parameter list that follows
            // starts at the right position.
            in.readInt();  // timeout, not used
            ParamList params = in.readObject(ParamList.class);
            return new CommandInfo(opCode, params);
        }

        /**
         * Every list serializer here reports type 6; the subtype (1, 2, 4, 5 or 7) tells which
         * list is on the wire.
         */
        public short getHppType() {
            return 6; // list
        }
        
        public short getHppSubType() {
            return 1;
        }
    }
    
    /**
     * Slightly different version for server-client
     */
    private static class CommandListResponseSerializer extends CommandListSerializer {
        /**
         * Response form: a list-level status of success short, empty module string, error message
         * and error code comes before the list header, and each command then carries its own
         * status fields; read below expects exactly this order.
         */
        @Override
        public void write(HppOutputStream out, CommandList object) throws IOException {
            writeSuccess(out, object.getSuccess());
            out.writeString(""); // module
            out.writeString(object.getErrorMessage());
            out.writeInt(object.getErrorCode());

            out.writeListHeader(object.length(), getHppSubType());
            Enumeration<CommandInfo> e = object.elements();
            while (e.hasMoreElements()) {
                writeCommandInfo(out, e.nextElement());
            }
        }

        @Override
        protected void writeCommandInfo(HppOutputStream out, CommandInfo commandInfo) throws IOException {
            String opCode = commandInfo.getOpCode();
            if (opCode == null) {
                // A null opcode goes on the wire as the text "<null>" and is read back as that
                // string, not as null.
                opCode = "<null>"; // we assume opCode never can be null
                out.writeString(opCode);
            } else {
                out.writeString(commandInfo.getOpCode());
            }
            out.writeInt(0); // timeout
            // Per-command status is 1 for success and 0 otherwise; the value 2 is used only at
            // list level.
            out.writeShort(commandInfo.succeeded() ? (short)1 : (short)0);
            out.writeString(""); // module
            String errorMessage = commandInfo.getErrorMessage();
            // A null message is written as an empty string, so the reader gets "" back rather than
            // null.
            if (errorMessage == null) {
                out.writeString("");
            } else {
                out.writeString(errorMessage);
            }
            out.writeInt(commandInfo.getErrorCode());
            out.writeObject(commandInfo.getParams());
        }

        @Override
        public CommandList read(HppInputStream in) throws IOException {
            CommandList.Success success;
            // All four status fields are read before the success value is checked, so the
            // exception below is raised only after the whole header has been consumed.
            short successVal = in.readShort();
            in.readString(); // module name, not used
            String errorMessage = in.readString();
            int errorCode = in.readInt();
            switch (successVal) {
            case 0:
                success = CommandList.Success.FAILED;
                break;
            case 1:
                success = CommandList.Success.SUCCEEDED;
                break;
            case 2:
                success = CommandList.Success.PARTIAL;
                break;
            // Only 0, 1 and 2 map to a status; for example a value of 3 aborts the whole read with
            // HppFormatException.
            default:
                throw new HppFormatException("Invalid success value " + successVal);
            }
            
            int count = in.readListHeader(getHppSubType());
            // The list is created with its list-level status before any command is added.
            CommandList list = new CommandList(count, success, errorMessage, errorCode);
            for (int i = 0; i < count; i++) {
                // This calls the private readCommandInfo of this class, which reads the response
                // form; private methods are not overridden, so the parent's request-form reader is
                // never used here.
                CommandInfo info = readCommandInfo(in);
                list.add(info);
            }
            return list;
        }

        /**
         * Reads the seven per-command fields in the order writeCommandInfo writes them, discarding
         * the timeout and module.
         */
        private CommandInfo readCommandInfo(HppInputStream in) throws IOException {
            String opCode = in.readString();
            in.readInt();  // timeout, not used
            int success = in.readShort();
            in.readString(); // module, not used
            String errorMessage = in.readString();
            int errorCode = in.readInt();
            ParamList params = in.readObject(ParamList.class);
            CommandInfo info;
            // Only a success value of 1 keeps the opcode. Any other value uses the error
            // constructor and drops the opcode; for example status 0, message "x" and code 5 give
            // CommandInfo("x", 5, params).
            if (success == 1) {
                info = new CommandInfo(opCode, params);
            } else {
                info = new CommandInfo(errorMessage, errorCode, params);
            }
            return info;
        }

        /**
         * Maps FAILED, SUCCEEDED and PARTIAL to 0, 1 and 2; any other value, including null, stays
         * 0 and is read back as FAILED.
         */
        private void writeSuccess(HppOutputStream out, CommandList.Success success) throws IOException {
            short successVal = 0;
            if (success == CommandList.Success.FAILED) {
                successVal = (short)0;
            } else if (success == CommandList.Success.SUCCEEDED) {
                successVal = (short)1;
            } else if (success == CommandList.Success.PARTIAL) {
                successVal = (short)2;
            }
            out.writeShort(successVal);
        }
    }
    
    /**
     * Parameter list as subtype 2: a name string followed by a value object for each entry, read
     * back through readValue(in, false).
     */
    private static class ParamListSerializer implements HppSerializer<ParamList> {

        public Class<ParamList> getType() {
            return ParamList.class;
        }

        public void write(HppOutputStream out, ParamList object) throws IOException {
            out.writeListHeader(object.length(), getHppSubType());
            Enumeration<String> keys = object.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                // A key with several values is written once per value; for example a key holding 3
                // values produces 3 name/value pairs, each added back separately by read.
                for (int i = 0; i < object.getCount(key); i++) {
                    out.writeString(key);
                    // Values are written through the registry; on reading, URL and file values
                    // become objects again, while numbers arrive as strings.
                    out.writeObject(object.get(key, i));
                }
            }
        }

        public ParamList read(HppInputStream in) throws IOException {
            int i;
            int count = in.readListHeader(getHppSubType());
            ParamList paramList = new ParamList(count);
            for (i = 0; i < count; i++) {
                String name = in.readString();
                Object value = Serializers.readValue(in, false);
                paramList.add(name, value);
            }
            return paramList;
        }

        public short getHppType() {
            return 6; // list
        }
        
        public short getHppSubType() {
            return 2;
        }
    }

    /**
     * Parameter object list as subtype 4: for each element, its handle as a string followed by its
     * property list.
     */
    private static class ParamObjectListSerializer implements HppSerializer<ParamObjectList> {
        /**
         * A shared empty list written when an object has no property list, so each element always
         * has a list that read can decode with readObject(PropertyList.class).
         */
        private static final PropertyList EMPTY_PROPERTY_LIST = new PropertyList();

        public Class<ParamObjectList> getType() {
            return ParamObjectList.class;
        }

        public void write(HppOutputStream out, ParamObjectList object) throws IOException {
            out.writeListHeader(object.length(), getHppSubType());
            Enumeration<ParamObject> objEnum = object.elements();
            while (objEnum.hasMoreElements()) {
                ParamObject obj = objEnum.nextElement();
                out.writeString(obj.getHandle().toString());
                if (obj.getPropertyList() != null) {
                    out.writeObject(obj.getPropertyList());
                } else {
                    out.writeObject(EMPTY_PROPERTY_LIST);
                }
            }
        }

        public ParamObjectList read(HppInputStream in) throws IOException {
            int i;
            int count = in.readListHeader(getHppSubType());
            ParamObjectList list = new ParamObjectList(count);
            for (i = 0; i < count; i++) {
                String handle = in.readString();
                PropertyList props = in.readObject(PropertyList.class);
                // An empty handle string becomes Handle.INVALID_HANDLE; any other string is parsed
                // by AbHandle.valueOf.
                Handle h = Handle.INVALID_HANDLE;
                if (handle.length() != 0) {
                    h = AbHandle.valueOf(handle);
                }
                list.add(new ParamObject(h, props));
            }
            return list;
        }

        public short getHppType() {
            return 6; // list
        }
        
        public short getHppSubType() {
            return 4;
        }
    }

    /**
     * Property list as subtype 5: for each entry, the property name, the value converted to a
     * string and an int of filtered flag bits.
     */
    private static class PropertyListSerializer implements HppSerializer<PropertyList> {
        public Class<PropertyList> getType() {
            return PropertyList.class;
        }

        public void write(HppOutputStream out, PropertyList object) throws IOException {
            out.writeListHeader(object.size(), getHppSubType());
            for (Map.Entry<PropertyKey, Object> e : object.entrySet()) { 
                PropertyKey key = e.getKey();
                Object value = e.getValue();
                out.writeString(key.getPropertyName());
                // Every value is sent as a string, with "" as the fallback passed to the
                // converter; read uses readValue(in, true), so URL and file values also stay
                // strings.
                out.writeString(AbTypeConverter.getInstance().toString(value, ""));
                out.writeInt(convertFlagsToServer(key.getFlags()));
            }
        }

        public PropertyList read(HppInputStream in) throws IOException {
            int i;
            int count = in.readListHeader(getHppSubType());
            PropertyList propList = new PropertyList(count);
            for (i = 0; i < count; i++) {
                String name = in.readString();
                Object value = readValue(in, true);
                int flags = in.readInt();
                flags = convertFlagsToClient(flags);
                // The key is looked up from both the name and the filtered flags, so the same name
                // with different flags gives a different key.
                propList.put(PropertyKey.get(name, flags), value);
            }
            return propList;
        }

        public short getHppType() {
            return 6; // list
        }
        
        public short getHppSubType() {
            return 5;
        }

        // only the 0x1 and 0x10 flag bits are passed on
        private int convertFlagsToServer(int flags) {
            // Example: flags 0x13 keep bit 0x1 and bit 0x10, giving 0x11.
            int newFlags = (flags & 1) != 0 ? 1 : 0;
            newFlags |= (flags & 0x10) != 0 ? 0x10 : 0;
            return newFlags;
        }

        private int convertFlagsToClient(int flags) {
            // The same mask applies on reading, so incoming 0x22 has neither bit set and becomes
            // 0.
            int newFlags = (flags & 1) != 0 ? 1 : 0;
            newFlags |= (flags & 0x10) != 0 ? 0x10 : 0;
            return newFlags;
        }
    }
    
    /**
     * Writes any object as a plain string (type 2, subtype 0) through AbTypeConverter with a null
     * fallback. Its read always throws UnsupportedOperationException, which is why only the writer
     * registries contain it.
     */
    private static class ObjectAsStringWriter implements HppSerializer<Object> {

        public Class<Object> getType() {
            return Object.class;
        }

        public void write(HppOutputStream out, Object object) throws IOException {
            out.writeString(AbTypeConverter.getInstance().toString(object, null));
        }

        public Object read(HppInputStream in) throws IOException {
            throw new UnsupportedOperationException();
        }

        public short getHppType() {
            return 2; // string
        }

        public short getHppSubType() {
            return 0; // plain string
        }
    }
    
    /**
     * Project list as subtype 7: four strings per project, namely the name, the description, an
     * always-empty server field and the real server name; a null description or real server name
     * is written as "".
     */
    private static class ProjectListSerializer implements HppSerializer<ProjectList> {

        public Class<ProjectList> getType() {
            return ProjectList.class;
        }

        public void write(HppOutputStream out, ProjectList object) throws IOException {
            out.writeListHeader(object.length(), getHppSubType());
            Enumeration<Project> p = object.elements();
            while (p.hasMoreElements()) {
                Project proj = p.nextElement();
                out.writeString(proj.getName());
                out.writeString(proj.getDescription() != null ? proj.getDescription() : "");
                out.writeString(""); // server
                // write real server name
                out.writeString(proj.getRealServerName() != null ? proj.getRealServerName() : "");
            }
        }

        public ProjectList read(HppInputStream in) throws IOException {
            int count = in.readListHeader(getHppSubType());
            ProjectList projectList = new ProjectList();
            for (int i = 0; i < count; i++) {
                String name = in.readString();
                String descr = in.readString();
                in.readString(); // server, not used
                // real server name, set on the Project object if not empty
                String server = in.readString();
                // The project is built from name and description only; the real server name is set
                // only when it is not empty.
                Project proj = new ProjectInfo(name, descr);
                // An empty real server name is left unset, so a null written as "" reads back as
                // unset rather than as "".
                if (server.length() != 0) {
                    proj.setRealServerName(server);
                }
                projectList.add(proj);
            }
            return projectList;
        }

        public short getHppType() {
            return 6; // list
        }

        public short getHppSubType() {
            return 7;
        }

        /**
         * Plain subclass whose constructor passes the name and description to Project, giving read
         * an instance to fill.
         */
        private static class ProjectInfo extends Project {
            public ProjectInfo(String projectName, String descr) {
                super(projectName, descr);
            }
        }
    }
}
