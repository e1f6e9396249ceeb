<#-- 测试类模板：辅助类读出的数据与表中的记录一致。 -->
package ${packageName}.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;

import com.ecommerce.junit.framework.TestCase4;

import ${packageName}.data.${dataClassName};

/**
 * ${classShowName}（数据表：${tableName}）辅助类的测试。
 *
 * @author ${author} ${date}
 */
public class ${dataClassName}HelperTest extends TestCase4
{
    /**
     * 读出全部数据，数量与表的记录数一致，每条数据可按主键再读出。
     */
    @Test
    public void readsEveryRow() throws Exception
    {
        ${dataClassName}Helper objHelper = new ${dataClassName}Helper();
        int nTotal = objHelper.getTotalNumber();
        List lstItem = objHelper.getAll();

        assertEquals(nTotal, lstItem.size());
        for (int i = 0; i < lstItem.size(); i++)
        {
            ${dataClassName} objItem = (${dataClassName})lstItem.get(i);

            assertNotNull(objHelper.get(objItem.get${firstField.methodName}()));
        }
    }

    // START-OF-BLOCK-####-DO-NOT-EDIT-THIS-LINE--------DO-NOT-EDIT-THIS-LINE--####ADD-YOUR-CODE-WITHIN-THIS-BLOCK####
    // 手工编写的代码从这里开始
    ${manualCode}
    // 手工编写的代码不能超过此处
    // END-OF-BLOCK-####-DO-NOT-EDIT-THIS-LINE--------DO-NOT-EDIT-THIS-LINE--####ADD-YOUR-CODE-WITHIN-THIS-BLOCK####
}
