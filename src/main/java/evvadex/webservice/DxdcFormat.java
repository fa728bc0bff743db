/*
 * Turns SOAP responses, given as XML strings, into plain values, arrays and record objects, and
 * turns loco records and function lists back into XML text. Each SOAP reader calls
 * getDataNodeFromXML, which parses the string through getRootNodeFromXML and walks down to the
 * named method's Result element. The reader then picks fields from that element's children by
 * element name. Dates go through the shared DxdcService.DateFormat and binary fields through B64.
 * Every public reader catches all exceptions and returns 0, null or an empty string in their
 * place. Train records move between JSON and objects through Gson instead.
 */
package evvadex.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import evvadex.libcrypt.B64;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.data.dbADData;
import evvadex.webservice.data.dbEquipmentData;
import evvadex.webservice.data.dbGroupData;
import evvadex.webservice.data.dbLocoData;
import evvadex.webservice.data.dbLocoFunction;
import evvadex.webservice.data.dbSoundData;
import evvadex.webservice.data.dbTrainData;
import evvadex.webservice.data.dbUserinfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds only static methods and no fields, so no state is shared between calls. Each record reader
 * has its own switch over element names, so adding a field to a data class means adding a case to
 * the matching reader, and to getXMLFromLocoData for loco records.
 */
public class DxdcFormat
{
    /**
     * 解释标准 XML 返回数据，获取根节点
     * @param xml XML源码
     * @return 返回根节点
     */
    private static Node getRootNodeFromXML(String xml) throws Exception
    {
        // The string is passed as characters through a StringReader, so the parser reads
        // already-decoded text and no byte encoding is involved.
        StringReader srRoot = new StringReader(xml);
        InputSource isRoot = new InputSource(srRoot);
        DocumentBuilderFactory dbfRoot = DocumentBuilderFactory.newInstance();
        // The feature name is a parser feature from the Apache implementation. When it is
        // accepted, a document with a DOCTYPE makes parse throw, and that exception travels up to
        // the public caller's catch. When the parser does not know the name, the empty catch
        // leaves the factory unchanged and parsing goes on with default settings.
        try
        {
            //禁止DTD，防止解析外部实体
            dbfRoot.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e)
        {
            //解析器不支持此特性
        }
        // A new factory and builder are made on every call, so nothing from an earlier parse
        // carries over. Default settings keep whitespace text nodes and comments in the tree, and
        // the child-count checks below and in getDataNodeFromXML see those nodes.
        DocumentBuilder dbRoot = dbfRoot.newDocumentBuilder();
        Document documentRoot = dbRoot.parse(isRoot);

        Node root;
        NodeList nodes = documentRoot.getChildNodes();
        // The document node's children include top-level comments and processing instructions as
        // well as the root element. Any of those next to the root gives a count above one, and
        // null is returned rather than choosing a node. The XML declaration is not a node and is
        // not counted.
        if(nodes.getLength() != 1)
            return null;

        root = nodes.item(0);
        return root;
    }

    /**
     * 解释标准 XML 返回数据，获得真正需要的数据
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return 返回Node
     */
    private static Node getDataNodeFromXML(String xml, String methodName) throws Exception
    {
        // A null string returns null here. An empty or malformed string reaches the parser, which
        // throws, and the exception passes up to the public method's catch.
        if(xml == null)
            return null;

        //Body
        Node root = getRootNodeFromXML(xml);
        if(root == null)
            return null;
        // Node names are compared with their prefix, so the envelope must use the literal prefix
        // soap and hold nothing but its Body. A Header element, or whitespace text between tags in
        // indented output, makes the child count differ from one, and the response is rejected
        // with null.
        if(!root.getNodeName().equals("soap:Envelope") || !root.hasChildNodes() || (root.getChildNodes().getLength() != 1) || !root.getFirstChild().getNodeName().equals("soap:Body"))
            return null;

        //Response
        Node body = root.getFirstChild();
        // For a methodName of Login, the only child of Body must be an element named exactly
        // LoginResponse, with no prefix. A fault element in that place also leads to null.
        if(!body.hasChildNodes() || (body.getChildNodes().getLength() != 1) || !body.getFirstChild().getNodeName().equals(methodName + "Response"))
            return null;

        //Result
        Node response = body.getFirstChild();
        // The same single-child rule applies one level down: for Login, the response must wrap
        // exactly one element named LoginResult.
        if(!response.hasChildNodes() || (response.getChildNodes().getLength() != 1) || !response.getFirstChild().getNodeName().equals(methodName + "Result"))
            return null;

        //Result
        Node result = response.getFirstChild();

        // The Result element itself is returned, not its text. Scalar readers take the text of its
        // first child. Array and list readers treat each child as one record. getUserinfoFromXML
        // treats each child as one field.
        return result;
    }

    /**
     * 打印节点树
     * @param root 根节点
     * @param count 层级
     */
    private static void PrintNodes(Node root, int count)
    {
        // Indents four spaces per level, so count should start at 0 for the root. Each call prints
        // one line and then recurses into the children in document order, which gives a
        // depth-first listing.
        for(int i = 0; i < count; i++)
            System.out.print("    ");
        // Elements print Value : null because DOM elements carry no node value. Their text appears
        // one level deeper as a #text node line.
        System.out.println("Node : " + root.getNodeName() + " Value : " + root.getNodeValue());
        if(root.hasChildNodes())
        {
            NodeList nodes = root.getChildNodes();
            for(int i = 0; i < nodes.getLength(); i++)
                PrintNodes(nodes.item(i), count + 1);
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值(加密)
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return Integer类型的值
     */
    public static int getIntegerFromXMLDEC(String xml, String methodName)
    {
        // Returns 0 for an absent value and for any failure, such as a wrong envelope, a failed
        // decryption or non-numeric text. A caller cannot tell these cases apart from a real 0.
        try
        {
            Node data = getDataNodeFromXML(xml, methodName);
            // The encrypted text must be the first child of Result and must be a text node. If the
            // first child is an element, getNodeValue gives null and the call ends in the catch.
            // Decryption happens before parsing, so it is the decrypted text that must be a plain
            // decimal int.
            if(data != null && data.hasChildNodes())
                return Integer.parseInt(Crypt.Decrypt(data.getFirstChild().getNodeValue()));
            else
                return 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return Integer类型的值
     */
    public static int getIntegerFromXML(String xml, String methodName)
    {
        try
        {
            Node data = getDataNodeFromXML(xml, methodName);
            // Integer.parseInt accepts only an optional sign and decimal digits.
            // <LoginResult>42</LoginResult> gives 42, while 42.0, spaces around the digits or a
            // value beyond the int range throw, and 0 is returned.
            if(data != null && data.hasChildNodes())
                return Integer.parseInt(data.getFirstChild().getNodeValue());
            else
                return 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return Date类型的值
     */
    public static Date getDateFromXML(String xml, String methodName)
    {
        try
        {
            Node data = getDataNodeFromXML(xml, methodName);
            // The text must match the pattern of the shared DxdcService.DateFormat. A mismatch
            // throws, and null is returned, which is the same result as an empty Result element.
            if(data != null && data.hasChildNodes())
                return DxdcService.DateFormat.parse(data.getFirstChild().getNodeValue());
            else
                return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return String类型的值
     */
    public static String getStringFromXML(String xml, String methodName)
    {
        try
        {
            Node data = getDataNodeFromXML(xml, methodName);
            // An empty <LoginResult/> has no child and gives null. Entity references such as &amp;
            // are already resolved in the text node. If the value is split over several nodes, for
            // example plain text followed by a CDATA section, only the first part is returned.
            if(data != null && data.hasChildNodes())
                return data.getFirstChild().getNodeValue();
            else
                return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值(加密)
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return String类型的值
     */
    public static String getStringFromXMLDEC(String xml, String methodName)
    {
        try
        {
            Node data = getDataNodeFromXML(xml, methodName);
            // Null, not an empty string, is returned for an empty result, a wrong envelope or a
            // decryption failure, so callers must check for null before using the value.
            if(data != null && data.hasChildNodes())
                return Crypt.Decrypt(data.getFirstChild().getNodeValue());
            else
                return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return String数组的值
     */
    public static String[] getStringArrayFromXML(String xml, String methodName)
    {
        try
        {
            Node data = getDataNodeFromXML(xml, methodName);
            if(data != null && data.hasChildNodes())
            {
                //数据循环
                String[] values = new String[data.getChildNodes().getLength()];
                // The array is sized from the child count before the loop. Each child is expected
                // to be an element that wraps one text value, so
                // <string>a</string><string>b</string> gives {a, b}.
                for(int i = 0; i < data.getChildNodes().getLength(); i++)
                {
                    // A single child with no content, such as <string/>, throws away every value
                    // read so far and returns null, so the result is either complete or null.
                    // Whitespace text nodes between the elements have no children either and lead
                    // to the same null.
                    if(!data.getChildNodes().item(i).hasChildNodes())
                        return null;
                    values[i] = data.getChildNodes().item(i).getFirstChild().getNodeValue();
                }
                return values;
            }
            else
                return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return dbADData类型的数组
     */
    public static dbADData[] getADDataFromXML(String xml, String methodName)
    {
        try
        {
            Node data = getDataNodeFromXML(xml, methodName);
            // An empty or missing Result gives null here. The List readers further down return an
            // empty list in the same case.
            if(data != null && data.hasChildNodes())
            {
                //数据循环
                dbADData[] values = new dbADData[data.getChildNodes().getLength()];
                // Each child of Result is one ad record and each grandchild is one field. The
                // array has one slot per child, and a whitespace text child still fills a slot
                // with a record that holds only what new dbADData() sets.
                for(int i = 0; i < data.getChildNodes().getLength(); i++)
                {
                    Node object = data.getChildNodes().item(i);
                    values[i] = new dbADData();
                    for(int j = 0; j < object.getChildNodes().getLength(); j++)
                    {
                        Node item = object.getChildNodes().item(j);
                        // Fields are matched by element name, so their order does not matter and
                        // unknown names are skipped. A field given twice keeps the later value. A
                        // field that is absent keeps whatever the dbADData constructor set.
                        switch (item.getNodeName())
                        {
                            // An element with no content writes the type's fallback (0, an empty
                            // string or null) instead of being skipped, so it overwrites any
                            // constructor default.
                            case "adid":
                                if(item.hasChildNodes())
                                    values[i].adid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    values[i].adid = 0;
                                break;
                            case "ad_name":
                                if(item.hasChildNodes())
                                    values[i].ad_name = item.getFirstChild().getNodeValue();
                                else
                                    values[i].ad_name = "";
                                break;
                            case "ad_url":
                                if(item.hasChildNodes())
                                    values[i].ad_url = item.getFirstChild().getNodeValue();
                                else
                                    values[i].ad_url = "";
                                break;
                            // Start and end dates go through the shared DxdcService.DateFormat.
                            // One date that cannot be parsed, in any record, sends the whole call
                            // to the catch, and every record is lost in the null result.
                            case "ad_startdate":
                                if(item.hasChildNodes())
                                    values[i].ad_startdate = DxdcService.DateFormat.parse(item.getFirstChild().getNodeValue());
                                else
                                    values[i].ad_startdate = null;
                                break;
                            case "ad_enddate":
                                if(item.hasChildNodes())
                                    values[i].ad_enddate = DxdcService.DateFormat.parse(item.getFirstChild().getNodeValue());
                                else
                                    values[i].ad_enddate = null;
                                break;
                            case "ad_clickurl":
                                if(item.hasChildNodes())
                                    values[i].ad_clickurl = item.getFirstChild().getNodeValue();
                                else
                                    values[i].ad_clickurl = "";
                                break;
                            case "ad_specified":
                                if(item.hasChildNodes())
                                    values[i].ad_specified = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    values[i].ad_specified = 0;
                                break;
                            // The image arrives as Base64 text and is stored as decoded bytes. An
                            // empty element leaves null, not an empty array.
                            case "ad_imagedata":
                                if(item.hasChildNodes())
                                    values[i].ad_imagedata = B64.decode(item.getFirstChild().getNodeValue());
                                else
                                    values[i].ad_imagedata = null;
                                break;
                            //默认情况什么都不作
                        }
                    }
                }
                return values;
            }
            else
                return null;
        }
        catch (Exception e)
        {
            // Any failure in any record, including a non-numeric adid or ad_specified, ends here
            // and gives null instead of a partial array.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return dbUserinfo类型的对象
     */
    public static dbUserinfo getUserinfoFromXML(String xml, String methodName)
    {
        try
        {
            Node data = getDataNodeFromXML(xml, methodName);
            // Unlike the array and list readers, the Result here holds a single user. Its children
            // are the fields themselves, with no wrapper element around them.
            if((data != null) && data.hasChildNodes())
            {
                //数据循环
                dbUserinfo values = new dbUserinfo();
                for(int i = 0; i < data.getChildNodes().getLength(); i++)
                {
                    Node item = data.getChildNodes().item(i);
                    // Matching by name means missing fields keep the values new dbUserinfo() gives
                    // them. Numeric fields with non-digit text throw, which makes the whole result
                    // null.
                    switch (item.getNodeName())
                    {
                        case "userid":
                            if(item.hasChildNodes())
                                values.userid = Integer.parseInt(item.getFirstChild().getNodeValue());
                            else
                                values.userid = 0;
                            break;
                        case "user_check_key":
                            if(item.hasChildNodes())
                                values.user_check_key = item.getFirstChild().getNodeValue();
                            else
                                values.user_check_key = "";
                            break;
                        case "user_wechat_num":
                            if(item.hasChildNodes())
                                values.user_wechat_num = item.getFirstChild().getNodeValue();
                            else
                                values.user_wechat_num = "";
                            break;
                        case "user_tel_areacode":
                            if(item.hasChildNodes())
                                values.user_tel_areacode = item.getFirstChild().getNodeValue();
                            else
                                values.user_tel_areacode = "";
                            break;
                        case "user_tel_num":
                            if(item.hasChildNodes())
                                values.user_tel_num = item.getFirstChild().getNodeValue();
                            else
                                values.user_tel_num = "";
                            break;
                        case "user_nick":
                            if(item.hasChildNodes())
                                values.user_nick = item.getFirstChild().getNodeValue();
                            else
                                values.user_nick = "";
                            break;
                        case "user_password":
                            if(item.hasChildNodes())
                                values.user_password = item.getFirstChild().getNodeValue();
                            else
                                values.user_password = "";
                            break;
                        case "user_head_url":
                            if(item.hasChildNodes())
                                values.user_head_url = item.getFirstChild().getNodeValue();
                            else
                                values.user_head_url = "";
                            break;
                        // The head image is Base64 text decoded to bytes. An empty element gives
                        // null.
                        case "user_head_data":
                            if(item.hasChildNodes())
                                values.user_head_data = B64.decode(item.getFirstChild().getNodeValue());
                            else
                                values.user_head_data = null;
                            break;
                        case "user_sex":
                            if(item.hasChildNodes())
                                values.user_sex = Integer.parseInt(item.getFirstChild().getNodeValue());
                            else
                                values.user_sex = 0;
                            break;
                        case "user_member_level":
                            if(item.hasChildNodes())
                                values.user_member_level = Integer.parseInt(item.getFirstChild().getNodeValue());
                            else
                                values.user_member_level = 0;
                            break;
                        case "user_email":
                            if(item.hasChildNodes())
                                values.user_email = item.getFirstChild().getNodeValue();
                            else
                                values.user_email = "";
                            break;
                        // The registration date uses the same shared format as the other date
                        // fields. An unparseable value discards the whole user.
                        case "user_regdate":
                            if(item.hasChildNodes())
                                values.user_regdate = DxdcService.DateFormat.parse(item.getFirstChild().getNodeValue());
                            else
                                values.user_regdate = null;
                            break;
                        case "user_reserve1":
                            if(item.hasChildNodes())
                                values.user_reserve1 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve1 = "";
                            break;
                        case "user_reserve2":
                            if(item.hasChildNodes())
                                values.user_reserve2 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve2 = "";
                            break;
                        case "user_reserve3":
                            if(item.hasChildNodes())
                                values.user_reserve3 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve3 = "";
                            break;
                        case "user_reserve4":
                            if(item.hasChildNodes())
                                values.user_reserve4 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve4 = "";
                            break;
                        case "user_reserve5":
                            if(item.hasChildNodes())
                                values.user_reserve5 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve5 = "";
                            break;
                        case "user_reserve6":
                            if(item.hasChildNodes())
                                values.user_reserve6 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve6 = "";
                            break;
                        case "user_reserve7":
                            if(item.hasChildNodes())
                                values.user_reserve7 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve7 = "";
                            break;
                        case "user_reserve8":
                            if(item.hasChildNodes())
                                values.user_reserve8 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve8 = "";
                            break;
                        case "user_reserve9":
                            if(item.hasChildNodes())
                                values.user_reserve9 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve9 = "";
                            break;
                        case "user_reserve10":
                            if(item.hasChildNodes())
                                values.user_reserve10 = item.getFirstChild().getNodeValue();
                            else
                                values.user_reserve10 = "";
                            break;
                        case "user_enable":
                            // Only the exact text 1 sets the user as enabled. The text true, 0 or
                            // an empty element all give false. This differs from the other
                            // readers, which compare against true ignoring case.
                            values.user_enable = item.hasChildNodes() && item.getFirstChild().getNodeValue().equals("1");
                            break;
                        //默认情况什么都不作

                    }
                }
                return values;
            }
            else
                return null;
        }
        catch (Exception e)
        {
            // Failures return null without printing a stack trace, unlike most readers here, so a
            // bad field leaves no output.
            return null;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return dbEquipmentData类型的列表
     */
    public static List<dbEquipmentData> getEquipmentDataFromXML(String xml, String methodName)
    {
        // Null or empty input returns null before parsing. A parsed envelope with the wrong shape,
        // or a Result with no children, returns an empty list. Null after parsing comes only from
        // an exception.
        if(xml == null || xml.equals(""))
            return null;
        try
        {
            //创建一个新的对List
            List<dbEquipmentData> list = new ArrayList<dbEquipmentData>();

            // The list is created before parsing, so every path past parsing returns a list, and
            // only the catch returns null.
            Node data = getDataNodeFromXML(xml, methodName);
            if((data != null) && data.hasChildNodes())
            {
                //数据循环
                for(int i = 0; i < data.getChildNodes().getLength(); i++)
                {
                    Node object = data.getChildNodes().item(i);
                    dbEquipmentData value = new dbEquipmentData();
                    // Each grandchild is one field of the current device record, matched by name.
                    // Absent fields keep the values new dbEquipmentData() gives them.
                    for(int j = 0; j < object.getChildNodes().getLength(); j++)
                    {
                        Node item = object.getChildNodes().item(j);
                        switch (item.getNodeName())
                        {
                            case "equipid":
                                if(item.hasChildNodes())
                                    value.equipid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.equipid = 0;
                                break;
                            case "userid":
                                if(item.hasChildNodes())
                                    value.userid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.userid = 0;
                                break;
                            case "equip_type":
                                if(item.hasChildNodes())
                                    value.equip_type = item.getFirstChild().getNodeValue();
                                else
                                    value.equip_type = "";
                                break;
                            case "equip_hver":
                                if(item.hasChildNodes())
                                    value.equip_hver = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.equip_hver = 0;
                                break;
                            case "equip_sver":
                                if(item.hasChildNodes())
                                    value.equip_sver = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.equip_sver = 0;
                                break;
                            // The board version is read as a double, so text like 1.2 parses. The
                            // other numeric fields use Integer.parseInt and reject a decimal
                            // point.
                            case "equip_pcb_ver":
                                if(item.hasChildNodes())
                                    value.equip_pcb_ver = Double.parseDouble(item.getFirstChild().getNodeValue());
                                else
                                    value.equip_pcb_ver = 0;
                                break;
                            case "equip_mac":
                                if(item.hasChildNodes())
                                    value.equip_mac = item.getFirstChild().getNodeValue();
                                else
                                    value.equip_mac = "";
                                break;
                            case "equip_bindcode":
                                if(item.hasChildNodes())
                                    value.equip_bindcode = item.getFirstChild().getNodeValue();
                                else
                                    value.equip_bindcode = "";
                                break;
                            case "equip_binddate":
                                if(item.hasChildNodes())
                                    value.equip_binddate = DxdcService.DateFormat.parse(item.getFirstChild().getNodeValue());
                                else
                                    value.equip_binddate = null;
                                break;
                            case "equip_alias":
                                if(item.hasChildNodes())
                                    value.equip_alias = item.getFirstChild().getNodeValue();
                                else
                                    value.equip_alias = "";
                                break;
                            case "equip_productcode":
                                if(item.hasChildNodes())
                                    value.equip_productcode = item.getFirstChild().getNodeValue();
                                else
                                    value.equip_productcode = "";
                                break;
                            case "equip_enabled":
                                // toLowerCase lets True and TRUE count as true. Any other text, or
                                // an empty element, gives false. If the first child is not a text
                                // node, its value is null and toLowerCase throws, so the whole
                                // list becomes null.
                                value.equip_enabled = item.hasChildNodes() && item.getFirstChild().getNodeValue().toLowerCase().equals("true");
                                break;
                            //默认情况什么都不作
                        }
                    }
                    // Every child of Result is added, even a whitespace node that matched no
                    // field. The list length therefore equals the number of child nodes of Result.
                    list.add(value);
                }
            }
            return list;
        }
        catch (Exception e)
        {
            // Returns null without printing a stack trace, so a parse failure here leaves no
            // output.
            return null;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return dbGroupData类型的列表
     */
    public static List<dbGroupData> getGroupDataFromXML(String xml, String methodName)
    {
        // Same contract as the equipment reader: null for empty input or an exception, and an
        // empty list for a wrong envelope or an empty Result.
        if(xml == null || xml.equals(""))
            return null;

        try
        {
            //创建一个新的对List
            List<dbGroupData> list = new ArrayList<dbGroupData>();

            Node data = getDataNodeFromXML(xml, methodName);
            if((data != null) && data.hasChildNodes())
            {
                //数据循环
                for(int i = 0; i < data.getChildNodes().getLength(); i++)
                {
                    // Each child is one group record with at most three fields read. Any other
                    // element inside it is ignored.
                    Node object = data.getChildNodes().item(i);
                    dbGroupData value = new dbGroupData();
                    for(int j = 0; j < object.getChildNodes().getLength(); j++)
                    {
                        Node item = object.getChildNodes().item(j);
                        switch (item.getNodeName())
                        {
                            case "groupid":
                                if(item.hasChildNodes())
                                    value.groupid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.groupid = 0;
                                break;
                            case "userid":
                                if(item.hasChildNodes())
                                    value.userid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.userid = 0;
                                break;
                            case "group_name":
                                if(item.hasChildNodes())
                                    value.group_name = item.getFirstChild().getNodeValue();
                                else
                                    value.group_name = "";
                                break;
                            //默认情况什么都不作
                        }
                    }
                    list.add(value);
                }
            }
            return list;
        }
        catch (Exception e)
        {
            // A non-numeric groupid or userid in any record lands here, and the whole list is
            // replaced by null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return dbLocoData类型的列表
     */
    public static List<dbLocoData> getLocoDataFromXML(String xml, String methodName)
    {
        // Null or empty input returns null. A wrong envelope or an empty Result gives an empty
        // list. Null after parsing means one field in some record failed to parse.
        if(xml == null || xml.equals(""))
            return null;
        try
        {
            //创建一个新的对List
            List<dbLocoData> list = new ArrayList<dbLocoData>();

            Node data = getDataNodeFromXML(xml, methodName);
            if((data != null) && data.hasChildNodes())
            {
                //数据循环
                for(int i = 0; i < data.getChildNodes().getLength(); i++)
                {
                    Node object = data.getChildNodes().item(i);
                    dbLocoData value = new dbLocoData();
                    for(int j = 0; j < object.getChildNodes().getLength(); j++)
                    {
                        Node item = object.getChildNodes().item(j);
                        switch (item.getNodeName())
                        {
                            case "locoid":
                                if(item.hasChildNodes())
                                    value.locoid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.locoid = 0;
                                break;
                            case "groupid":
                                if(item.hasChildNodes())
                                    value.groupid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.groupid = 0;
                                break;
                            case "userid":
                                if(item.hasChildNodes())
                                    value.userid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.userid = 0;
                                break;
                            case "group_name":
                                if(item.hasChildNodes())
                                    value.group_name = item.getFirstChild().getNodeValue();
                                else
                                    value.group_name = "";
                                break;
                            // The loco address is parsed as an int, so leading zeros are accepted:
                            // 003 gives 3.
                            case "loco_address":
                                if(item.hasChildNodes())
                                    value.loco_address = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.loco_address = 0;
                                break;
                            case "loco_name":
                                if(item.hasChildNodes())
                                    value.loco_name = item.getFirstChild().getNodeValue();
                                else
                                    value.loco_name = "";
                                break;
                            case "loco_type":
                                if(item.hasChildNodes())
                                    value.loco_type = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.loco_type = 0;
                                break;
                            case "loco_imageurl":
                                if(item.hasChildNodes())
                                    value.loco_imageurl = item.getFirstChild().getNodeValue();
                                else
                                    value.loco_imageurl = "";
                                break;
                            // Image bytes arrive as Base64 text. getXMLFromLocoData leaves the
                            // element out when there is no image, so an absent element keeps the
                            // dbLocoData default rather than null.
                            case "loco_imagedata":
                                if(item.hasChildNodes())
                                    value.loco_imagedata = B64.decode(item.getFirstChild().getNodeValue());
                                else
                                    value.loco_imagedata = null;
                                break;
                            // The function list is kept as the element's first text value without
                            // further parsing. getLocoFunctionFromXML turns such text into
                            // dbLocoFunction entries when it has the root and item form.
                            case "loco_function":
                                if(item.hasChildNodes())
                                    value.loco_function = item.getFirstChild().getNodeValue();
                                else
                                    value.loco_function = "";
                                break;
                            case "shareid":
                                if(item.hasChildNodes())
                                    value.shareid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.shareid = 0;
                                break;
                            // loco_time uses the shared date format that getXMLFromLocoData also
                            // writes with, so a loco written and read back keeps its time, to the
                            // precision of that format.
                            case "loco_time":
                                if(item.hasChildNodes())
                                    value.loco_time = DxdcService.DateFormat.parse(item.getFirstChild().getNodeValue());
                                else
                                    value.loco_time = null;
                                break;
                            case "loco_sort":
                                if(item.hasChildNodes())
                                    value.loco_sort = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.loco_sort = 0;
                                break;
                            // The three flags accept true in any case. getXMLFromLocoData writes
                            // Java's lowercase true and false, so the flags survive a round trip.
                            case "loco_active":
                                value.loco_active = item.hasChildNodes() && item.getFirstChild().getNodeValue().toLowerCase().equals("true");
                                break;
                            case "loco_wagon":
                                value.loco_wagon = item.hasChildNodes() && item.getFirstChild().getNodeValue().toLowerCase().equals("true");
                                break;
                            case "loco_wagon_motor":
                                value.loco_wagon_motor = item.hasChildNodes() && item.getFirstChild().getNodeValue().toLowerCase().equals("true");
                                break;
                            // An empty <loco_railcomid/> becomes 0, like the other numeric fields.
                            case "loco_railcomid":
                                if(item.hasChildNodes())
                                    value.loco_railcomid = Long.parseLong(item.getFirstChild().getNodeValue());
                                else
                                    value.loco_railcomid = 0;
                                break;
                            //默认情况什么都不作
                        }
                    }
                    // Records are appended in document order, so the list follows the server's
                    // order. loco_sort is only stored, not used to sort.
                    list.add(value);
                }
            }

            return list;
        }
        catch (Exception e)
        {
            // Any exception in any record drops the whole list and returns null after printing the
            // stack trace.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将dbLocoData对象转换为XML
     * @param values dbLocoData对象
     * @return String类型的值
     */
    public static String getXMLFromLocoData(dbLocoData values)
    {
        // Builds only the inner field elements with no enclosing element. Name and image url are
        // XML-escaped; loco_function is already XML and goes in as elements.
        String result = "<locoid>" + values.locoid + "</locoid>";
        // Nothing here is caught, so a null values argument throws NullPointerException out of
        // this method. Field order is fixed, and the readers match by name, so the order has no
        // effect when the text is read back.
        result += "<userid>" + values.userid + "</userid>";
        result += "<groupid>" + values.groupid + "</groupid>";
        // group_name is always written empty, whatever values.group_name holds.
        result += "<group_name></group_name>";
        result += "<loco_address>" + values.loco_address + "</loco_address>";
        // escapeXml is needed because the name is free text placed between tags. The numeric and
        // boolean fields are written with plain string concatenation.
        result += "<loco_name>" + DxdcSoap.escapeXml(values.loco_name) + "</loco_name>";
        result += "<loco_type>" + values.loco_type + "</loco_type>";
        result += "<loco_imageurl>" + DxdcSoap.escapeXml(values.loco_imageurl) + "</loco_imageurl>";
        // Bytes are written as Base64 text. When the array is null or has length 0, the whole
        // element is left out, not written empty.
        if((values.loco_imagedata != null) && (values.loco_imagedata.length > 0))
            result += "<loco_imagedata>" + B64.encodeToString(values.loco_imagedata) + "</loco_imagedata>";
        // String concatenation writes a null loco_function as the text null inside the element.
        result += "<loco_function>" + values.loco_function + "</loco_function>";
        result += "<shareid>" + values.shareid + "</shareid>";
        // The long id is written in decimal, which Long.parseLong in getLocoDataFromXML reads
        // back. For example, 1234567890123 stays the same through both steps.
        result += "<loco_railcomid>" + String.valueOf(values.loco_railcomid) + "</loco_railcomid>";
        // Booleans concatenate as true or false, which the readers' lowercase comparison accepts.
        result += "<loco_wagon>" + values.loco_wagon + "</loco_wagon>";
        result += "<loco_wagon_motor>" + values.loco_wagon_motor + "</loco_wagon_motor>";
        result += "<loco_active>" + values.loco_active + "</loco_active>";
        result += "<loco_sort>" + values.loco_sort + "</loco_sort>";
        // The element is left out when loco_time is null. When it is present, it is written with
        // the same DxdcService.DateFormat the readers parse with.
        if(values.loco_time != null)
            result += "<loco_time>" + DxdcService.DateFormat.format(values.loco_time) + "</loco_time>";

        return result;
    }

    /**
     * 将dbLocoFunction列表转换为XML
     * @param values dbLocoFunction列表
     * @return String类型的值
     */
    public static String getXMLFromFunctionData(List<dbLocoFunction> values)
    {
        // A null or empty list gives "<root></root>". The name attribute value is XML-escaped.
        String result = "<root>";
        // Any null or empty list gives "<root></root>", the same text as an empty list.
        if((values != null) && (values.size() > 0))
        {
            // One item with add 1, icon 3, name Horn and mode 0 gives <item add="1" icon="3"
            // name="Horn" mode="0"/>. Only name goes through escaping, because it is the only
            // free-text attribute, and a quote in it would otherwise end the attribute value.
            for (dbLocoFunction value : values)
                result += "<item add=\"" + String.valueOf(value.add) + "\" icon=\"" + String.valueOf(value.icon) + "\" name=\"" + DxdcSoap.escapeXml(value.name) +"\" mode=\"" + String.valueOf(value.mode) +"\"/>";
        }
        result += "</root>";

        // The result is the root and item form that getLocoFunctionFromXML parses, so writing a
        // list and reading it back gives entries with the same add, icon, name and mode values.
        return result;
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @return dbLocoFunction类型的列表
     */
    public static List<dbLocoFunction> getLocoFunctionFromXML(String xml)
    {
        // Null or empty input returns null. This reader parses a bare document with
        // getRootNodeFromXML and does not expect a SOAP envelope.
        if(xml == null || xml.equals(""))
            return null;
        try
        {
            //创建一个新的对List
            List<dbLocoFunction> list = new ArrayList<dbLocoFunction>();

            //Root
            Node root = getRootNodeFromXML(xml);
            // The root element's name is not checked, so any single root works. Null here means
            // the document had more than one top-level node.
            if(root == null)
                return null;

            //item
            if(root.hasChildNodes())
            {
                //数据循环
                for(int i = 0; i < root.getChildNodes().getLength(); i++)
                {
                    // Only direct children of the root are scanned, and the element name of each
                    // is not checked. Nested elements inside an item are ignored.
                    Node object = root.getChildNodes().item(i);
                    NamedNodeMap attributes = object.getAttributes();
                    // Text and comment nodes return null from getAttributes and are skipped. Every
                    // element child becomes one entry, even one with no attributes.
                    if(attributes != null)
                    {
                        dbLocoFunction value = new dbLocoFunction();
                        // Attributes are matched by name, so the order they appear in does not
                        // matter. An attribute that is absent keeps the value new dbLocoFunction()
                        // gives it.
                        for(int j = 0; j < attributes.getLength(); j++)
                        {
                            Node attribute = attributes.item(j);
                            switch (attribute.getNodeName())
                            {
                                case "add":
                                    // A non-numeric add or icon value throws out of this loop, and
                                    // the whole list becomes null.
                                    value.add = Integer.parseInt(attributes.item(j).getNodeValue());
                                    break;
                                case "icon":
                                    value.icon = Integer.parseInt(attributes.item(j).getNodeValue());
                                    break;
                                case "name":
                                    value.name = attributes.item(j).getNodeValue();
                                    break;
                                // Only mode has its own try block. For example, mode="x" gives 0
                                // for that one entry, while the other entries and fields are kept.
                                case "mode":
                                    try
                                    {
                                        value.mode = Integer.parseInt(attributes.item(j).getNodeValue());
                                    }
                                    catch (Exception e)
                                    {
                                        value.mode = 0;
                                    }
                                    break;
                                //默认情况什么都不作
                            }
                        }
                        list.add(value);
                    }
                }
            }

            return list;
        }
        catch (Exception e)
        {
            // Returns null without printing a stack trace when parsing or an add or icon value
            // fails.
            return null;
        }
    }

    /**
     * 解释标准 XML 返回数据，获取返回值
     * @param xml XML源码
     * @param methodName 请求的Method
     * @return dbSoundData类型的列表
     */
    public static List<dbSoundData> getSoundDataFromXML(String xml, String methodName)
    {
        // Null or empty input returns null. A wrong envelope or an empty Result gives an empty
        // list. Null after parsing comes only from an exception.
        if(xml == null || xml.equals(""))
            return null;
        try
        {
            //创建一个新的对List
            List<dbSoundData> list = new ArrayList<dbSoundData>();

            //Data
            Node data = getDataNodeFromXML(xml, methodName);
            if((data != null) && data.hasChildNodes())
            {
                //数据循环
                for(int i = 0; i < data.getChildNodes().getLength(); i++)
                {
                    Node object = data.getChildNodes().item(i);
                    // Each child of Result becomes one sound record. Fields are matched by name,
                    // and unknown elements are ignored.
                    dbSoundData value = new dbSoundData();
                    for(int j = 0; j < object.getChildNodes().getLength(); j++)
                    {
                        Node item = object.getChildNodes().item(j);
                        switch (item.getNodeName())
                        {
                            case "soundid":
                                if(item.hasChildNodes())
                                    value.soundid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.soundid = 0;
                                break;
                            case "sound_folder":
                                if(item.hasChildNodes())
                                    value.sound_folder = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_folder = 0;
                                break;
                            case "sound_type":
                                if(item.hasChildNodes())
                                    value.sound_type = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_type = 0;
                                break;
                            case "sound_name":
                                if(item.hasChildNodes())
                                    value.sound_name = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_name = "";
                                break;
                            case "sound_factory":
                                if(item.hasChildNodes())
                                    value.sound_factory = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_factory = 0;
                                break;
                            case "sound_loco":
                                if(item.hasChildNodes())
                                    value.sound_loco = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_loco = 0;
                                break;
                            case "sound_version":
                                if(item.hasChildNodes())
                                    value.sound_version = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_version = 0;
                                break;
                            case "sound_model":
                                if(item.hasChildNodes())
                                    value.sound_model = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_model = 0;
                                break;
                            case "sound_connector":
                                if(item.hasChildNodes())
                                    value.sound_connector = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_connector = 0;
                                break;
                            case "sound_hardware":
                                if(item.hasChildNodes())
                                    value.sound_hardware = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_hardware = 0;
                                break;
                            case "sound_software":
                                if(item.hasChildNodes())
                                    value.sound_software = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_software = 0;
                                break;
                            case "sound_desc":
                                if(item.hasChildNodes())
                                    value.sound_desc = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_desc = "";
                                break;
                            case "sound_pic_path":
                                if(item.hasChildNodes())
                                    value.sound_pic_path = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_pic_path = "";
                                break;
                            // The picture arrives as Base64 text and is stored as decoded bytes.
                            // An empty element gives null.
                            case "sound_pic_data":
                                if(item.hasChildNodes())
                                    value.sound_pic_data = B64.decode(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_pic_data = null;
                                break;
                            case "sound_file":
                                if(item.hasChildNodes())
                                    value.sound_file = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_file = "";
                                break;
                            // sound_size is parsed as an int, so a size text beyond 2147483647
                            // throws, and the whole list is lost.
                            case "sound_size":
                                if(item.hasChildNodes())
                                    value.sound_size = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_size = 0;
                                break;
                            case "sound_preview":
                                if(item.hasChildNodes())
                                    value.sound_preview = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_preview = "";
                                break;
                            case "sound_video":
                                if(item.hasChildNodes())
                                    value.sound_video = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_video = "";
                                break;
                            case "sound_manual":
                                if(item.hasChildNodes())
                                    value.sound_manual = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_manual = "";
                                break;
                            case "sound_md5":
                                if(item.hasChildNodes())
                                    value.sound_md5 = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_md5 = "";
                                break;
                            // CV data and the function list are kept as raw text. No parsing or
                            // decoding is done on them here.
                            case "sound_cv_data":
                                if(item.hasChildNodes())
                                    value.sound_cv_data = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_cv_data = "";
                                break;
                            case "sound_db_icon":
                                if(item.hasChildNodes())
                                    value.sound_db_icon = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_db_icon = 0;
                                break;
                            case "sound_function":
                                if(item.hasChildNodes())
                                    value.sound_function = item.getFirstChild().getNodeValue();
                                else
                                    value.sound_function = "";
                                break;
                            case "sound_loco_data":
                                if(item.hasChildNodes())
                                    value.sound_loco_data = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_loco_data = 0;
                                break;
                            // Both flags accept true in any case. An empty element, or any other
                            // text, gives false.
                            case "sound_enabled":
                                value.sound_enabled = item.hasChildNodes() && item.getFirstChild().getNodeValue().toLowerCase().equals("true");
                                break;
                            case "sound_download":
                                value.sound_download = item.hasChildNodes() && item.getFirstChild().getNodeValue().toLowerCase().equals("true");
                                break;
                            // The date must match the shared DxdcService.DateFormat pattern. A
                            // mismatch in any record ends in the catch.
                            case "sound_date":
                                if(item.hasChildNodes())
                                    value.sound_date = DxdcService.DateFormat.parse(item.getFirstChild().getNodeValue());
                                else
                                    value.sound_date = null;
                                break;
                            case "collectid":
                                if(item.hasChildNodes())
                                    value.collectid = Integer.parseInt(item.getFirstChild().getNodeValue());
                                else
                                    value.collectid = 0;
                                break;
                            //默认情况什么都不作
                        }
                    }
                    // Every child of Result is added, including ones that matched no field, so the
                    // list length is the child count of Result.
                    list.add(value);
                }
            }

            return list;
        }
        catch (Exception e)
        {
            // Prints the stack trace and returns null, dropping every record read so far.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解释标准 Json 返回数据，获取返回值
     * @param json Json源码
     * @return dbTrainData类型的列表
     */
    public static List<dbTrainData> getTrainDataFromJson(String json)
    {
        if(json == null || json == "")
            return null;
        try
        {
            //解析Gson
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // The anonymous TypeToken subclass keeps the generic type List<dbTrainData>, so Gson
            // builds dbTrainData objects instead of generic maps. Dates in the JSON must match
            // yyyy-MM-dd HH:mm:ss, for example 2000-01-31 13:05:00.
            List<dbTrainData> list = gson.fromJson(json, new TypeToken<List<dbTrainData>>() {}.getType());

            //测试返回值
            if(list != null && list.size() > 1)
                getJsonFromTrainData(list.get(1));
            return list;
        }
        catch (Exception e)
        {
            // Malformed JSON or a date that does not match the pattern ends here, and null is
            // returned after the stack trace is printed.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将dbTrainData对象序列化为Json
     * @param values dbTrainData对象
     * @return String类型的值
     */
    public static String getJsonFromTrainData(dbTrainData values)
    {
        // A null record gives an empty string rather than the JSON literal null.
        if(values == null)
            return "";
        try
        {
            //序列化Gson
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // The date pattern is the same one getTrainDataFromJson reads, so a record written
            // here can be read back there with its dates intact, to the second.
            String result = gson.toJson(values);
            return result != null ? result : "";
        }
        catch (Exception e)
        {
            // Any serialization failure gives an empty string, the same result as a null argument.
            e.printStackTrace();
            return "";
        }
    }
}
