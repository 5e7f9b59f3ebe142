/*
 * Builds one request list holding a single EnumObjects command whose parameters are an int, a
 * string, a boolean and an object list of two handles. The HPP test writes that request with the
 * client writer and reads it with the server reader. It then writes a two-command answer with the
 * server writer and reads it with the client reader, comparing each side. The XML test writes the
 * request, rewrites the text into the shape of an answer and reads it with the XML reader.
 */
package net.lorrerel.JXDK.connection;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.hpp.HPPCommandListReader;
import net.lorrerel.JXDK.connection.hpp.HPPCommandListReaderServer;
import net.lorrerel.JXDK.connection.hpp.HPPCommandListWriter;
import net.lorrerel.JXDK.connection.hpp.HPPCommandListWriterServer;
import net.lorrerel.JXDK.connection.xml.XMLCommandListReader;
import net.lorrerel.JXDK.connection.xml.XMLCommandListWriter;

import net.lorrerel.platform.PlatformManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command lists the client sends and the server answers survive writing and reading in both
 * wire formats, object lists with their handles and properties included.
 */
public class CommandListRoundTripTest {

    /** Runs without the platform's native library. */
    @BeforeClass
    public static void pureJavaPlatform() {
        PlatformManager.setAllowNative(false);
    }

    private static CommandList request() {
        PropertyList props = new PropertyList();
        // The value holds <, & and >, so both formats must escape markup characters; the empty
        // Comment checks that an empty value survives.
        props.put(PropertyKey.get("Name", 0), "clip 1 <a&b>");
        props.put(PropertyKey.get("Comment", 0), "");
        ParamObjectList objects = new ParamObjectList();
        objects.add(new ParamObject(AbHandle.valueOf("42"), props));
        // The second object has no properties at all, covering an empty property list inside the
        // object list.
        objects.add(new ParamObject(AbHandle.valueOf("43"), new PropertyList()));

        ParamList params = new ParamList();
        params.set("NumObjects", 2);
        params.set("StartHandle", "0");
        params.set("Recursive", true);
        params.set("ObjectList", objects);
        CommandList list = new CommandList(1);
        list.add(new CommandInfo("EnumObjects", params));
        return list;
    }

    @Test
    public void hppRequestAndAnswerReadBack() throws Exception {
        CommandList request = request();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HPPCommandListWriter writer = new HPPCommandListWriter(bytes);
        writer.write(request);
        writer.flush();
        // Client writer with server reader: the direction a request travels.
        CommandList read = new HPPCommandListReaderServer(new ByteArrayInputStream(bytes.toByteArray())).readCommandList();
        assertEquals(request.get(0).getOpCode(), read.get(0).getOpCode());
        // The object lists are compared with equals, so handles and properties must both come
        // back.
        assertEquals(request.get(0).getParams().getRequired("ObjectList"), read.get(0).getParams().getRequired("ObjectList"));
        assertEquals(2, read.get(0).getParams().getInt("NumObjects"));
        // the wire format has no booleans; they travel as numbers
        assertEquals(true, read.get(0).getParams().getBoolean("Recursive"));

        // the server's answer, a failed command among them, goes back to the client
        CommandList answer = new CommandList(2, CommandList.Success.PARTIAL, "partly failed", -1986461678);
        ParamList out = new ParamList();
        out.set("ObjectList", request.get(0).getParams().getRequired("ObjectList"));
        out.set("StartHandle", "0");
        // The answer has two commands; the second carries a nonzero error code, which is read back
        // and checked on its own below.
        answer.add(new CommandInfo("", 0, out));
        answer.add(new CommandInfo("object not found", -2147467259, new ParamList()));
        // Resetting the buffer means the client reader sees only the answer's bytes and not the
        // earlier request.
        bytes.reset();
        // Server writer with client reader: the direction an answer travels.
        HPPCommandListWriterServer serverWriter = new HPPCommandListWriterServer(bytes);
        serverWriter.write(answer);
        serverWriter.flush();
        CommandList readAnswer = new HPPCommandListReader(new ByteArrayInputStream(bytes.toByteArray())).readCommandList();
        // The lists are compared as a whole; the failed command's error code is also asserted
        // separately below.
        assertEquals(answer, readAnswer);
        assertEquals(-2147467259, readAnswer.get(1).getErrorCode());
    }

    @Test
    public void xmlRequestReadBack() throws Exception {
        CommandList request = request();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLCommandListWriter writer = new XMLCommandListWriter(bytes, "UTF-8");
        writer.write(request);
        writer.flush();
        // the server echoes the request: its answer carries a result for the list and for each
        // command, and the parameters come back as out parameters
        String xml = bytes.toString("UTF-8").replaceFirst("<XML>", "<XML><result success=\"true\"/>")
                .replaceAll("(<command[^>]*>)", "$1<result success=\"true\"/>")
                .replace("<in>", "<out>").replace("</in>", "</out>");
        CommandList read = new XMLCommandListReader(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8").readCommandList();
        // The success state comes from the result element inserted into the text, not from the
        // writer's output.
        assertEquals(CommandList.Success.SUCCEEDED, read.getSuccess());
        assertEquals(1, read.length());
        assertEquals("EnumObjects", read.get(0).getOpCode());
        // The cast requires the reader to return the object list as a ParamObjectList.
        ParamObjectList objects = (ParamObjectList) read.get(0).getParams().getRequired("ObjectList");
        assertEquals(request.get(0).getParams().getRequired("ObjectList"), objects);
        assertEquals(2, read.get(0).getParams().getInt("NumObjects"));
        // StartHandle was set as the string "0" and must come back as that string.
        assertEquals("0", read.get(0).getParams().getString("StartHandle"));
    }
}
